/*
 * Exercises the DAOs against one in-memory MongoDB server shared by the whole class, with the
 * context pointed at it through a dynamic property. Every collection is emptied before each test,
 * so each test builds its own data. The server shuts down after the last test. The tests fix the
 * behaviour a change must keep: usage-limited API keys, unique filenames and hashes, magnets
 * handed out least-used first, torrents handed out once, and video search needing every term.
 */
package com.github.calrilix.sniffer.bridge.core.dao;

import com.github.calrilix.sniffer.bridge.BridgeApplication;
import com.github.calrilix.sniffer.bridge.core.domain.ApiKey;
import com.github.calrilix.sniffer.bridge.core.domain.Magnet;
import com.github.calrilix.sniffer.bridge.core.domain.Torrent;
import com.github.calrilix.sniffer.bridge.core.model.FileModel;
import de.bwaldvogel.mongo.InMemoryMongoServer;
import de.bwaldvogel.mongo.MongoServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest(classes = BridgeApplication.class)
class DaoTest {

    private static final MongoServer SERVER = new InMemoryMongoServer();

    @Autowired
    private ApiKeyDao apiKeyDao;

    @Autowired
    private FileSystemDao fileSystemDao;

    @Autowired
    private MagnetDao magnetDao;

    @Autowired
    private TorrentDao torrentDao;

    @Autowired
    private MongoTemplate mongoTemplate;

    @DynamicPropertySource
    static void mongo(final DynamicPropertyRegistry registry) {
        // The supplier runs when Spring resolves the URI, so the server is bound then; the /test
        // suffix selects the database.
        registry.add("spring.data.mongodb.uri", () -> SERVER.bindAndGetConnectionString() + "/test");
    }

    @AfterAll
    static void stop() {
        SERVER.shutdownNow();
    }

    private void save(final String filename, final String content) {
        fileSystemDao.save(filename, new ByteArrayInputStream(content.getBytes()), Map.of("name", filename));
    }

    /**
     * Builds a torrent with one file at path and the given index terms; it has no write token yet,
     * so getOnceTorrent can take it.
     */
    static Torrent torrent(final String hash, final String name, final String path, final String... index) {
        return new Torrent(hash, 0, name, new FileModel[]{new FileModel(path)}, 1, null, index);
    }

    @BeforeEach
    void clear() {
        // An empty filter deletes every document but keeps the collections and their indexes.
        mongoTemplate.getCollectionNames().forEach(name -> mongoTemplate.getCollection(name).deleteMany(new Document()));
    }

    @Test
    void apiKeyIsValidForItsUsageCount() {
        apiKeyDao.save(new ApiKey("key", 2));
        assertTrue(apiKeyDao.validate("key"));
        assertTrue(apiKeyDao.validate("key"));
        // The key was saved with 2, so the third validation fails; an unknown key fails too.
        assertFalse(apiKeyDao.validate("key"));
        assertFalse(apiKeyDao.validate("unknown"));
    }

    @Test
    void filesAreSavedFoundReadAndUnique() {
        save("a.torrent", "first");
        save("b.torrent", "second");
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        fileSystemDao.read(fileSystemDao.query("a.torrent"), output);
        assertEquals("first", output.toString());
        assertEquals("b.torrent", fileSystemDao.getByIndex(1).getFilename());
        assertEquals(2, fileSystemDao.count());
        assertNull(fileSystemDao.query("c.torrent"));
        // Saving again under an existing filename must throw.
        assertThrows(RuntimeException.class, () -> save("a.torrent", "again"));
    }

    @Test
    void putCountsAccessesOfOneHash() {
        magnetDao.put("h1", "s1");
        magnetDao.put("h1", "s2");
        magnetDao.put("h2", "s1");
        // Putting h1 twice and h2 once gives two magnets; h1 has accessCount 2 and the upSession
        // of the later put.
        assertEquals(2, magnetDao.count());
        final Magnet magnet = magnetDao.findAll().stream().filter(m -> m.getHash().equals("h1")).findFirst().get();
        assertEquals(2, magnet.getAccessCount());
        assertEquals("s2", magnet.getUpSession());
    }

    @Test
    void getMagnetHandsOutTheLeastHandedOutFirst() {
        List.of("h1", "h2", "h3").forEach(hash -> magnetDao.put(hash, "s"));
        // All three magnets start at getCount 0, and this call raises two of them to 1. The next
        // call sorts by getCount, so the magnet still at 0 is included and comes back at 1.
        final List<Magnet> first = magnetDao.getMagnet(2);
        assertEquals(2, first.size());
        first.forEach(magnet -> assertEquals(1, magnet.getGetCount()));
        final Magnet third = magnetDao.getMagnet(2).stream()
                .filter(magnet -> first.stream().noneMatch(m -> m.getHash().equals(magnet.getHash()))).findFirst().get();
        assertEquals(1, third.getGetCount());
    }

    @Test
    void magnetHashIsUnique() {
        magnetDao.put("h1", "s");
        // save skips put's upsert, so a second document for h1 must be refused.
        assertThrows(RuntimeException.class, () -> magnetDao.save(new Magnet("h1", 1, null, 0, null)));
    }

    @Test
    void updateOverwritesTheTorrentOfOneHash() {
        torrentDao.update(torrent("h1", "first", "a.mkv"));
        torrentDao.update(torrent("h1", "second", "a.mkv"));
        final List<Torrent> torrents = torrentDao.findAll();
        assertEquals(1, torrents.size());
        assertEquals("second", torrents.get(0).getName());
    }

    @Test
    void getOnceTorrentHandsEachOutOnce() {
        torrentDao.update(torrent("h1", "a", "a.mkv"));
        torrentDao.update(torrent("h2", "b", "b.mkv"));
        // Each call takes one torrent that has no token yet, so the two hashes differ in either
        // order and a third call finds none.
        final String first = torrentDao.getOnceTorrent(1).get(0).getHash();
        final String second = torrentDao.getOnceTorrent(1).get(0).getHash();
        assertEquals(Set.of("h1", "h2"), Set.of(first, second));
        assertTrue(torrentDao.getOnceTorrent(1).isEmpty());
    }

    @Test
    void searchFindsVideoTorrentsHoldingEveryTerm() {
        // h2 has no video extension and h3 lacks y, so only h1 matches; its upper-case .MKV
        // matches because the pattern ignores case.
        torrentDao.update(torrent("h1", "a", "dir/a.MKV", "x", "y"));
        torrentDao.update(torrent("h2", "b", "b.txt", "x", "y"));
        torrentDao.update(torrent("h3", "c", "c.mp4", "x"));
        final String[] terms = {"x", "y"};
        final Page<Torrent> found = torrentDao.findByFilesPathLikeWithVideo(PageRequest.of(0, 10), terms);
        assertEquals(List.of("h1"), found.stream().map(Torrent::getHash).collect(Collectors.toList()));
        torrentDao.update(torrent("h4", "d", "d.avi", "y", "x"));
        // h4 holds both terms, so two torrents match; a page of size 1 holds one, while the total
        // counts both.
        final Page<Torrent> page = torrentDao.findByFilesPathLikeWithVideo(PageRequest.of(0, 1), terms);
        assertEquals(1, page.getContent().size());
        assertEquals(2, page.getTotalElements());
    }

}
