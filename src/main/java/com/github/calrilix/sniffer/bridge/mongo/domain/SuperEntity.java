package com.github.calrilix.sniffer.bridge.mongo.domain;

import lombok.Data;

import org.springframework.data.annotation.Id;

@Data
public class SuperEntity {

    /**
     * The DAOs query this field as "id".
     */
    @Id
    private String id;

    /**
     * Milliseconds of the last write, set through DBHelper.updateTime.
     */
    private long updateTime;

}
