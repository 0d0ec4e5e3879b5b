/*
 * Mongo document for an API key and its remaining uses. ApiKeyDaoImpl.validate finds it by key and
 * lowers usageCount by one while it is above zero.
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
public class ApiKey extends SuperEntity {
    @Indexed
    private String key;
    @Indexed
    private long usageCount;
}
