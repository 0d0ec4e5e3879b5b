/*
 * Mongo document for one magnet hash, with indexed counters and indexed host and session fields.
 */
package com.github.calrilix.sniffer.bridge.core.domain;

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
public class Magnet extends SuperEntity {

    /**
     * The unique index rejects a second Magnet with a hash already stored.
     */
    @Indexed(unique = true)
    private String hash;

    @Indexed
    private int accessCount;

    @Indexed
    private String updateHost;

    @Indexed
    private long getCount;

    @Indexed
    private String upSession;

}
