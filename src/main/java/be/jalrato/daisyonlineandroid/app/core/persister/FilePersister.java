/*
 * Lets ORMLite keep file fields in a string column. On write a file becomes its path text; on read
 * the path is wrapped in a new IoFile, and null maps to null both ways. Every field that uses it
 * shares one instance.
 */
package be.jalrato.daisyonlineandroid.app.core.persister;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

/**
 * Persists IFile fields as their path, read back as an IoFile.
 */
public class FilePersister extends StringType {

    private static final FilePersister instance = new FilePersister();

    private FilePersister() {
        // IFile is the class this persister is tied to, stored as SqlType.STRING.
        super(SqlType.STRING, new Class[] { IFile.class });
    }

    /**
     * ORMLite obtains custom persisters through this static getSingleton method.
     */
    public static FilePersister getSingleton() {
        return instance;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        IFile file = (IFile) javaObject;
        return file == null ? null : file.getPath();
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        // Any IFile type comes back as an IoFile, so a field stored from another IFile type is
        // read back as an IoFile built from that path.
        return sqlArg == null ? null : new IoFile((String) sqlArg);
    }
}
