package com.github.calrilix.sniffer.bridge.core.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One file of a torrent.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FileModel {

    /**
     * Path of the file inside the torrent.
     */
    private String path;

}
