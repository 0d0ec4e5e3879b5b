/*
 * Sets updateTime on an update to the current epoch milliseconds; the magnet and torrent DAO
 * writes call it.
 */
package com.github.calrilix.sniffer.bridge.mongo.helper;

import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Component
public class DBHelper {

    public void updateTime(final Update update) {
        update.set("updateTime", System.currentTimeMillis());
    }

}
