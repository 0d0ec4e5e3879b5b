/*
 * Combines the generic MongoDao operations for Magnet with the extra operations declared in
 * MagnetDaoExtend.
 */
package com.github.calrilix.sniffer.bridge.core.dao;

import com.github.calrilix.sniffer.bridge.core.dao.extend.MagnetDaoExtend;
import com.github.calrilix.sniffer.bridge.core.domain.Magnet;
import com.github.calrilix.sniffer.bridge.mongo.dao.MongoDao;

public interface MagnetDao extends MongoDao<Magnet>, MagnetDaoExtend {

}
