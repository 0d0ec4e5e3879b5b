/*
 * Combines the generic MongoDao operations for Torrent with the extra operations declared in
 * TorrentDaoExtend.
 */
package com.github.calrilix.sniffer.bridge.core.dao;

import com.github.calrilix.sniffer.bridge.core.dao.extend.TorrentDaoExtend;
import com.github.calrilix.sniffer.bridge.core.domain.Torrent;
import com.github.calrilix.sniffer.bridge.mongo.dao.MongoDao;

public interface TorrentDao extends MongoDao<Torrent>, TorrentDaoExtend {

}
