/*
 * Stand-in helper: the users of the stand-in library (stubs/catalogue/users.txt), shared by the
 * stand-in DAISY Online server and the stand-in OpenID Connect provider.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Users {

    public static class User {
        public final String name;
        public final String password;
        /** Lists the user starts with, by name (new, issued, wishlist, reservations, subscriptions). */
        public final Map<String, List<String>> lists = new HashMap<>();

        User(String name, String password) {
            this.name = name;
            this.password = password;
        }

        public List<String> list(String name) {
            return lists.getOrDefault(name, Collections.emptyList());
        }
    }

    /** Reads lines of "username password [list=id,id ...]"; blank lines and # comments are skipped. */
    public static List<User> load(Path file) throws IOException {
        List<User> users = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+");
            User user = new User(words[0], words[1]);
            for (int i = 2; i < words.length; i++) {
                int eq = words[i].indexOf('=');
                user.lists.put(words[i].substring(0, eq), Arrays.asList(words[i].substring(eq + 1).split(",")));
            }
            users.add(user);
        }
        return users;
    }

    public static User find(List<User> users, String name) {
        for (User user : users) {
            if (user.name.equals(name)) {
                return user;
            }
        }
        return null;
    }
}
