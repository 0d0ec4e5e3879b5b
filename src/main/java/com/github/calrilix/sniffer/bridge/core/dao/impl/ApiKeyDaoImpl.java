/*
 * Checks an API key and spends one of its uses in a single conditional update on one document. The
 * match and the decrement happen together in MongoDB, so the count never drops below zero.
 */
package com.github.calrilix.sniffer.bridge.core.dao.impl;

import com.github.calrilix.sniffer.bridge.core.dao.extend.ApiKeyDaoExtend;
import com.github.calrilix.sniffer.bridge.core.domain.ApiKey;
import com.github.calrilix.sniffer.bridge.mongo.helper.DBHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Update;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

public class ApiKeyDaoImpl implements ApiKeyDaoExtend {

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private DBHelper dbHelper;

    @Override
    public boolean validate(String key) {
        // consumes one use of the key, only while uses remain
        final Update update = new Update();
        update.inc("usageCount", -1);
        dbHelper.updateTime(update);
        // Returns true only if a document matched and was changed. An unknown key, or one whose
        // usageCount is 0, modifies nothing and gives false. For example, usageCount 1 becomes 0
        // and returns true, and the next call returns false. If several documents share a key,
        // updateFirst touches only one.
        return mongoTemplate.updateFirst(query(where("key").is(key).and("usageCount").gt(0)), update, ApiKey.class).getModifiedCount() > 0;
    }


}
