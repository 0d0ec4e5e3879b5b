package com.github.calrilix.sniffer.bridge.mongo.dao;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Base repository of the DAOs; each XxxDaoImpl in core.dao.impl adds the XxxDaoExtend methods.
 */
@NoRepositoryBean
public interface MongoDao<T> extends MongoRepository<T, String> {

}
