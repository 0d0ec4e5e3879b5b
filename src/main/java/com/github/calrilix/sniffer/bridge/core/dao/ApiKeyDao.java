/*
 * Combines the generic MongoDao operations for ApiKey with the key validation declared in
 * ApiKeyDaoExtend.
 */
package com.github.calrilix.sniffer.bridge.core.dao;

import com.github.calrilix.sniffer.bridge.core.dao.extend.ApiKeyDaoExtend;
import com.github.calrilix.sniffer.bridge.core.domain.ApiKey;
import com.github.calrilix.sniffer.bridge.mongo.dao.MongoDao;

public interface ApiKeyDao extends MongoDao<ApiKey>, ApiKeyDaoExtend {

}
