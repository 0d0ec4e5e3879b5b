package com.github.calrilix.sniffer.bridge.core.dao.impl;

import com.github.calrilix.sniffer.bridge.core.dao.extend.MagnetDaoExtend;
import com.github.calrilix.sniffer.bridge.core.domain.Magnet;
import com.github.calrilix.sniffer.bridge.mongo.helper.DBHelper;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

import static org.springframework.data.mongodb.core.FindAndModifyOptions.options;
import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

public class MagnetDaoImpl implements MagnetDaoExtend {

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private DBHelper dbHelper;

    /**
     * One upsert on the hash, so a hash never gets a second magnet: a new one starts with
     * accessCount 1 and getCount 0, a known one gets accessCount + 1.
     */
    @Override
    public void put(String hash, String updateSession) {
        final Update update = new Update();
        update.inc("accessCount", 1);
        // setOnInsert applies only when the upsert inserts, so a known magnet keeps its getCount.
        update.setOnInsert("getCount", 0L);
        update.set("upSession", updateSession);
        dbHelper.updateTime(update);
        mongoTemplate.upsert(query(where("hash").is(hash)), update, Magnet.class);
    }

    /**
     * Hands out up to count magnets, the least handed out first, and returns each with its
     * getCount raised by one.
     */
    @Override
    public List<Magnet> getMagnet(int count) {
        // MongoDB reads a limit of 0 as no limit, so getMagnet(0) hands out every magnet.
        final Query query = new Query().with(Sort.by("getCount")).limit(count);
        // The list keeps the getCount order of the find, since each magnet is raised in turn.
        return mongoTemplate.find(query, Magnet.class).stream().map(magnet -> {
            final Update update = new Update();
            update.inc("getCount", 1);
            dbHelper.updateTime(update);
            // returnNew makes the result show the raised value, e.g. a magnet found with getCount
            // 0 comes back with 1.
            return mongoTemplate.findAndModify(query(where("id").is(magnet.getId())), update,
                    options().returnNew(true), Magnet.class);
        }).collect(Collectors.toList());
    }

}
