/*
 * Declares file storage in GridFS: saving a named stream with metadata, copying a stored file to a
 * stream, lookup by filename or position, and counting.
 */
package com.github.calrilix.sniffer.bridge.core.dao;

import com.mongodb.client.gridfs.model.GridFSFile;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public interface FileSystemDao {

    void save(String filename, InputStream inputStream, Map<String, Object> metaData);

    void read(GridFSFile gridFSFile, OutputStream outputStream);

    GridFSFile query(String filename);

    GridFSFile getByIndex(long index);

    long count();

}
