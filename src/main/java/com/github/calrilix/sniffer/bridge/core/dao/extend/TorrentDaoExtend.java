/*
 * Declares Torrent operations beyond the generic ones: updating a torrent, fetching a list by
 * count, and a paged search driven by an array of search terms.
 */
package com.github.calrilix.sniffer.bridge.core.dao.extend;

import com.github.calrilix.sniffer.bridge.core.domain.Torrent;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface TorrentDaoExtend {

    void update(Torrent torrent);

    List<Torrent> getOnceTorrent(int count);

    Page<Torrent> findByFilesPathLikeWithVideo(Pageable pageable, final String[] searchIndex);

}
