-- The app's prebuilt database (daisy.db, version 13): the tables and columns that the ORMLite
-- entities and the settings classes use (dates are stored as text, as ORMLite does on Android).
-- The build makes assets/databases/daisy.db from it.
PRAGMA user_version = 13;

CREATE TABLE systemsetting (key VARCHAR, value VARCHAR, PRIMARY KEY (key));
CREATE TABLE usersetting (id VARCHAR, user VARCHAR, key VARCHAR, value VARCHAR, PRIMARY KEY (id));
CREATE INDEX usersetting_user_idx ON usersetting (user);
CREATE TABLE server (id VARCHAR, url VARCHAR, type VARCHAR, default_sort_type VARCHAR, username_input_type VARCHAR, password_input_type VARCHAR, auth BLOB, resources BLOB, features INTEGER, PRIMARY KEY (id));
CREATE TABLE basic_user (password VARCHAR, id VARCHAR, username VARCHAR, server VARCHAR, PRIMARY KEY (id));
CREATE TABLE openid_connect_user (bearer VARCHAR, refresh_token VARCHAR, id_token VARCHAR, id VARCHAR, username VARCHAR, server VARCHAR, PRIMARY KEY (id));
CREATE TABLE content (content_id VARCHAR, identifier VARCHAR, id VARCHAR, user VARCHAR, delegate VARCHAR, PRIMARY KEY (id));
CREATE INDEX content_user_idx ON content (user);
CREATE TABLE content_delegate (requires_return BOOLEAN, text BOOLEAN, audio BOOLEAN, id VARCHAR, size BIGINT, title VARCHAR, sample VARCHAR, category VARCHAR, format VARCHAR, download_id VARCHAR, password VARCHAR, path VARCHAR, description VARCHAR, reading_type VARCHAR, publisher VARCHAR, progress INTEGER, available_date VARCHAR, date VARCHAR, expiration_date VARCHAR, audience VARCHAR, translator VARCHAR, categories VARCHAR, audio_duration INTEGER, cover VARCHAR, isbn VARCHAR, published_year VARCHAR, under_production VARCHAR, parse_info BLOB, languages BLOB, creators BLOB, narrators BLOB, availability VARCHAR, book_number VARCHAR, subject VARCHAR, original_title VARCHAR, genre VARCHAR, series VARCHAR, voice VARCHAR, original_language VARCHAR, original_publisher VARCHAR, subscription_id VARCHAR, last_used VARCHAR, dtb_producer VARCHAR, pages VARCHAR, subtitle VARCHAR, edition VARCHAR, keywords VARCHAR, bib_not VARCHAR, back_cover_id VARCHAR, PRIMARY KEY (id));
CREATE INDEX content_delegate_subscription_id_idx ON content_delegate (subscription_id);
CREATE TABLE volume (id VARCHAR, title VARCHAR, directory VARCHAR, content VARCHAR, parse_info BLOB, PRIMARY KEY (id));
CREATE TABLE bookmark (id VARCHAR, content VARCHAR, volume VARCHAR, title VARCHAR, last_mark BOOLEAN, description VARCHAR, uri VARCHAR, time_offset FLOAT, char_offset INTEGER, reference VARCHAR, status INTEGER, audio_file VARCHAR, PRIMARY KEY (id));
CREATE TABLE search_suggestion (id VARCHAR, user VARCHAR, search_suggestion_type VARCHAR, query VARCHAR, search_type VARCHAR, last_used VARCHAR, PRIMARY KEY (id));
CREATE INDEX search_suggestion_user_idx ON search_suggestion (user);
CREATE TABLE subscription (id VARCHAR, content_id VARCHAR, title VARCHAR, user VARCHAR, PRIMARY KEY (id));
CREATE INDEX subscription_user_idx ON subscription (user);
