CREATE TABLE job_instance_owner (id INTEGER PRIMARY KEY, name VARCHAR(20));
