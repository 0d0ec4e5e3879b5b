/*
 * Mongo document for one torrent: its unique hash, creation time, name, file list and size, plus
 * indexed writeToken and index fields.
 */
package com.github.calrilix.sniffer.bridge.core.domain;

import com.github.calrilix.sniffer.bridge.core.model.FileModel;
import com.github.calrilix.sniffer.bridge.mongo.domain.SuperEntity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document
@NoArgsConstructor
@AllArgsConstructor
public class Torrent extends SuperEntity {

    @Indexed(unique = true)
    private String hash;

    @Indexed
    private long creationTime;

    @Indexed
    private String name;

    private FileModel[] files;

    private long size;

    @Indexed
    private String writeToken;

    /**
     * An indexed array gets a multikey index with one entry per element, so a query can match a
     * torrent by any single element of index.
     */
    @Indexed
    private String[] index;

}
