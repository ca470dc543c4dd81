package be.jalrato.daisyonlineandroid.app.core.model.user;

import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user that logs in with username and password. The password is stored only when the user asked
 * to be remembered; users without one are not restored at start-up.
 */
@DatabaseTable(tableName = "basic_user")
public class BasicUser extends User {

    public static final String PASSWORD = "password";

    @DatabaseField(columnName = PASSWORD)
    private String password;

    /**
     * Needed by ORMLite to create instances when reading rows.
     */
    BasicUser() {
    }

    public BasicUser(Server server, String username) {
        super(server, username);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
