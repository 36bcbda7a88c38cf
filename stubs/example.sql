-- The example's data (AngelaClient.main exports t_book_growing_daily for 2018-01-01), and its row in tbs.
CREATE TABLE IF NOT EXISTS t_book_growing_daily (
    stat_date DATE NOT NULL,
    book_id INT NOT NULL,
    new_readers INT NOT NULL,
    PRIMARY KEY (stat_date, book_id)
);
REPLACE INTO t_book_growing_daily VALUES
    ('2018-01-01', 1001, 120), ('2018-01-01', 1002, 85), ('2018-01-01', 1003, 42),
    ('2018-01-02', 1001, 131), ('2018-01-02', 1002, 77);
INSERT IGNORE INTO tbs (name, version) VALUES ('t_book_growing_daily', 1);
