/*
 * Stores and reads files in MongoDB GridFS through GridFsTemplate, and uses MongoTemplate directly
 * on fs.files for counting, duplicate cleanup and index setup. When the bean is injected, init
 * makes filename unique, so query by name finds at most one file. getByIndex treats the files as a
 * list in upload order, and read accepts the null it returns past the end.
 */
package com.github.calrilix.sniffer.bridge.core.dao.impl;

import com.github.calrilix.sniffer.bridge.core.dao.FileSystemDao;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.model.IndexOptions;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.gridfs.GridFsResource;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.util.StreamUtils;

import static org.springframework.data.mongodb.core.query.Criteria.where;

@Slf4j
@Repository
public class FileSystemDaoImpl implements FileSystemDao {

    @Autowired
    private GridFsTemplate gridFsTemplate;

    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Finds the index by name only, "filename_1" for field "filename". An index on that field
     * under a custom name is not recognised.
     */
    private static boolean indexExists(MongoCollection<Document> mongoCollection, String fieldName) {
        try (final MongoCursor<Document> cursor = mongoCollection.listIndexes().iterator()) {
            while (cursor.hasNext()) {
                final Document index = cursor.next();
                final String name = index.getString("name");
                // default name of an ascending single-field index
                if (name.equals(fieldName + "_1")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Streams every fs.files document, groups the documents by filename and keeps names seen more
     * than once. For example, names a, a, a, b give [a], and two of the three a files are deleted.
     */
    private void clearRepeatTorrents() {
        final List<String> fileNames = mongoTemplate.stream(new Query(), FileEntity.class
                , "fs.files")
                .collect(Collectors.groupingBy(FileEntity::getFilename))
                .entrySet().stream()
                .filter(item -> item.getValue().size() > 1)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());

        fileNames.forEach(fileName -> {
            final List<FileEntity> list = mongoTemplate.find(Query.query(where("filename").is(fileName)), FileEntity.class
                    , "fs.files");
            // A name with no files left by the second query is skipped, since remove(0) would
            // throw on an empty list.
            if (list.size() < 1) {
                return;
            }
            // keep the first file, delete the duplicates
            list.remove(0);
            // GridFsTemplate.delete removes each duplicate's file entry together with its chunks.
            // Parallel deletion means the log lines come in no fixed order.
            list.stream().parallel().forEach(file -> {
                log.info("delete : {}", file);
                gridFsTemplate.delete(Query.query(where("_id").is(file.get_id().toHexString())));
            });
        });


    }

    /**
     * Runs once, when Spring injects this bean, and makes filenames in fs.files unique, so each
     * name maps to at most one file. Duplicate filenames already stored are cleared first, keeping
     * the first file of each name.
     */
    @Autowired
    private void init(final ApplicationContext applicationContext) {
        final MongoCollection<Document> collection = mongoTemplate.getCollection("fs.files");
        // A missing index triggers both steps, and later starts skip them. Cleanup must run first
        // because building a unique index fails while duplicate filenames remain.
        if (!indexExists(collection, "filename")) {
            clearRepeatTorrents();
            final IndexOptions options = new IndexOptions().unique(true);
            collection.createIndex(new Document("filename", 1), options);
        }

    }

    @Override
    public void save(String filename, InputStream inputStream, Map<String, Object> metaData) {
        // The file id that store returns is dropped, so callers find the file again by filename
        // through query.
        gridFsTemplate.store(inputStream, filename, metaData);
    }

    @SneakyThrows
    @Override
    public void read(GridFSFile gridFSFile, OutputStream outputStream) {
        // The null that query or getByIndex return on no match writes nothing.
        if (gridFSFile == null) {
            return;
        }
        final GridFsResource resource = gridFsTemplate.getResource(gridFSFile);
        // Only the GridFS input stream is closed here, and outputStream stays open for the caller.
        // @SneakyThrows lets copy's IOException escape undeclared.
        try (final InputStream input = resource.getInputStream()) {
            StreamUtils.copy(input, outputStream);
        }
    }

    @Override
    public GridFSFile query(String filename) {
        final Query query = new Query();
        query.addCriteria(Criteria.where("filename").is(filename));
        return gridFsTemplate.findOne(query);
    }

    @Override
    public GridFSFile getByIndex(long index) {
        Query query = new Query();
        // Ascending uploadDate turns index into an upload position. With 5 files, index 0 is the
        // oldest, 4 is the newest, and 5 returns null.
        query.with(Sort.by(Sort.Direction.ASC, "uploadDate"));
        query.skip(index);
        query.limit(1);
        return gridFsTemplate.findOne(query);
    }

    @Override
    public long count() {
        // fs.files holds one document per stored file, so valid getByIndex positions run from 0 to
        // count() - 1.
        return mongoTemplate.count(new Query(), "fs.files");
    }

    @Data
    @AllArgsConstructor
    private class FileEntity {

        private ObjectId _id;

        private String filename;

    }

}
