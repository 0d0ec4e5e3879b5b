/*
 * Declares the key check that ApiKeyDaoImpl implements, which also spends one use.
 */
package com.github.calrilix.sniffer.bridge.core.dao.extend;

public interface ApiKeyDaoExtend {

    boolean validate(String key);

}
