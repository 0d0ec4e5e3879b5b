/*
 * Checks how the application treats GridFS files that share a filename and were stored before it
 * started. Two files named a.torrent are written into an in-memory server through the driver
 * alone. The full application is then booted against the same URI, and FileSystemDao must report
 * one file whose content is the first upload.
 */
package com.github.calrilix.sniffer.bridge.core.dao;

import com.github.calrilix.sniffer.bridge.BridgeApplication;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import de.bwaldvogel.mongo.InMemoryMongoServer;
import de.bwaldvogel.mongo.MongoServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CleanUpTest {

    /**
     * Files of one name stored before the start leave one, the first.
     */
    @Test
    void startKeepsTheFirstFileOfOneName() {
        final MongoServer server = new InMemoryMongoServer();
        final String uri = server.bindAndGetConnectionString() + "/test";
        // The driver client is closed before the application starts, so the duplicates already
        // exist when startup runs.
        try (MongoClient client = MongoClients.create(uri)) {
            final GridFSBucket bucket = GridFSBuckets.create(client.getDatabase("test"));
            bucket.uploadFromStream("a.torrent", new ByteArrayInputStream("first".getBytes()));
            bucket.uploadFromStream("a.torrent", new ByteArrayInputStream("second".getBytes()));
        }
        // The URI argument points the booted context at the in-memory server that holds the two
        // uploads.
        try (ConfigurableApplicationContext context = SpringApplication.run(BridgeApplication.class,
                "--spring.data.mongodb.uri=" + uri)) {
            final FileSystemDao dao = context.getBean(FileSystemDao.class);
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            dao.read(dao.query("a.torrent"), output);
            assertEquals(1, dao.count());
            assertEquals("first", output.toString());
        } finally {
            // The finally block stops the server even when startup or an assertion fails.
            server.shutdownNow();
        }
    }

}
