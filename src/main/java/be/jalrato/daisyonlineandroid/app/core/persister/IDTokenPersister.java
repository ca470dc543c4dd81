package be.jalrato.daisyonlineandroid.app.core.persister;

import be.jalrato.daisyonlineandroid.app.core.model.token.IDToken;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

/**
 * Class responsible for persisting any token we may be using as an ID within
 * any model that has a field of type IDToken
 */
public class IDTokenPersister extends StringType {

    private static final IDTokenPersister instance = new IDTokenPersister();

    private IDTokenPersister() {
        // Stores IDToken fields as a plain string column.
        super(SqlType.STRING, new Class[] { IDToken.class });
    }

    /**
     * ORMLite obtains custom persisters through this static getSingleton method.
     */
    public static IDTokenPersister getSingleton() {
        return instance;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        // Written as toString() and read back with IDToken.from, so these two must round-trip.
        IDToken idToken = (IDToken)javaObject;
        return idToken == null ? null : idToken.toString();
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        return IDToken.from((String)sqlArg);
    }
}
