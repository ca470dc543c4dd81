-- The app's prebuilt database (daisy.db, version 13): the tables and columns that the ORMLite
-- entities and the settings classes use. The build makes assets/databases/daisy.db from it.
PRAGMA user_version = 13;

CREATE TABLE systemsetting (key VARCHAR PRIMARY KEY, value VARCHAR);
CREATE TABLE usersetting (id VARCHAR PRIMARY KEY, user VARCHAR, key VARCHAR, value VARCHAR);
CREATE INDEX usersetting_user_idx ON usersetting (user);
CREATE TABLE server (id VARCHAR PRIMARY KEY, url VARCHAR, type VARCHAR, default_sort_type VARCHAR,
    username_input_type VARCHAR, password_input_type VARCHAR, auth BLOB, resources BLOB, features INTEGER);
