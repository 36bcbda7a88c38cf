-- The meta table that TBHelper reads: one row a table that Angela serves, with the version of its data.
CREATE TABLE IF NOT EXISTS tbs (
    name VARCHAR(128) NOT NULL PRIMARY KEY,
    version INT NOT NULL DEFAULT 0
);
