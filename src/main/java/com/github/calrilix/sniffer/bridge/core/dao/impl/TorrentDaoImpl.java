package com.github.calrilix.sniffer.bridge.core.dao.impl;

import com.github.calrilix.sniffer.bridge.core.dao.extend.TorrentDaoExtend;
import com.github.calrilix.sniffer.bridge.core.domain.Torrent;
import com.github.calrilix.sniffer.bridge.mongo.helper.DBHelper;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Update;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

public class TorrentDaoImpl implements TorrentDaoExtend {

    /**
     * Matched case-insensitively against files.path, so "dir/a.MKV" counts; the extension must end
     * the path.
     */
    private static final String VIDEO_PATH = "\\.(avi|flv|m4v|mkv|mov|mp4|mpg|rmvb|ts|wmv)$";

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private DBHelper dbHelper;

    /**
     * One upsert on the hash, so a hash never gets a second torrent.
     */
    @Override
    public void update(Torrent torrent) {
        final Update update = new Update();
        update.set("creationTime", torrent.getCreationTime());
        update.set("name", torrent.getName());
        update.set("files", torrent.getFiles());
        update.set("size", torrent.getSize());
        // The torrent's own writeToken is written too, so an update with a null token makes the
        // torrent available to getOnceTorrent again.
        update.set("writeToken", torrent.getWriteToken());
        update.set("index", torrent.getIndex());
        dbHelper.updateTime(update);
        mongoTemplate.upsert(query(where("hash").is(torrent.getHash())), update, Torrent.class);
    }

    /**
     * Takes up to count torrents with an empty writeToken by writing a new token into them, only
     * where it is still empty, so two calls never return the same torrent.
     */
    @Override
    public List<Torrent> getOnceTorrent(int count) {
        // in(null, "") matches a missing, null or empty writeToken. A count of 0 means no limit to
        // MongoDB.
        final List<String> ids = mongoTemplate.find(query(where("writeToken").in(null, "")).limit(count), Torrent.class)
                .stream().map(Torrent::getId).collect(Collectors.toList());
        // A fresh token per call marks only the torrents this call took, so the last find reads
        // back just those.
        final String token = UUID.randomUUID().toString();
        final Update update = new Update();
        update.set("writeToken", token);
        dbHelper.updateTime(update);
        // The empty-token test is repeated here, so a torrent tagged by another call in between is
        // left out, and the result may hold fewer than count.
        mongoTemplate.updateMulti(query(where("id").in(ids).and("writeToken").in(null, "")), update, Torrent.class);
        return mongoTemplate.find(query(where("writeToken").is(token)), Torrent.class);
    }

    /**
     * Torrents whose index holds every search term and that have a file with a video extension.
     */
    @Override
    public Page<Torrent> findByFilesPathLikeWithVideo(Pageable pageable, final String[] searchIndex) {
        // all needs every term in index, in any order: terms {x, y} match index [y, x] but not
        // [x].
        final Criteria criteria = where("index").all((Object[]) searchIndex).and("files.path").regex(VIDEO_PATH, "i");
        // Counted on the same criteria without paging, so the page can hold 1 while the total is
        // 2.
        final long total = mongoTemplate.count(query(criteria), Torrent.class);
        return new PageImpl<>(mongoTemplate.find(query(criteria).with(pageable), Torrent.class), pageable, total);
    }

}
