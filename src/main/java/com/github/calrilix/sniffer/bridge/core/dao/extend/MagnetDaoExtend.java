/*
 * Declares Magnet operations beyond the generic ones: storing a hash with an update session, and
 * fetching magnets by count.
 */
package com.github.calrilix.sniffer.bridge.core.dao.extend;

import com.github.calrilix.sniffer.bridge.core.domain.Magnet;

import java.util.List;

public interface MagnetDaoExtend {

    void put(String hash, String updateSession);

    List<Magnet> getMagnet(int count);

}
