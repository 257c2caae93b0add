INSERT INTO job_instance_owner (id, name) VALUES (1, 'prod');
INSERT INTO job_instance_owner (id, name) VALUES (2, 'test');
