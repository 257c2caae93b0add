-- Related objects: project 2 has no activities; activity 12 has a duplicate assignment of R1.
INSERT INTO Project (ObjectId, Id, Name) VALUES (1, 'P1', 'One'), (2, 'P2', 'Two'), (3, 'P3', 'Three');
INSERT INTO Activity (ObjectId, Id, ProjectObjectId) VALUES (11, 'A1', 1), (12, 'A2', 1), (31, 'A3', 3);
INSERT INTO ResourceAssignment (ObjectId, ActivityId, ActivityObjectId, ProjectId, ProjectObjectId, ResourceId, ResourceObjectId) VALUES
    (101, 'A1', 11, 'P1', 1, 'R1', 51), (102, 'A1', 11, 'P1', 1, 'R2', 52),
    (103, 'A2', 12, 'P1', 1, 'R1', 51), (104, 'A2', 12, 'P1', 1, 'R1', 51),
    (301, 'A3', 31, 'P3', 3, 'R1', 51);
INSERT INTO ActivityCodeAssignment (ObjectId, ActivityObjectId) VALUES (201, 12), (202, 11), (203, 12);
INSERT INTO UDFValue (ObjectId, ForeignObjectId, UDFTypeTitle) VALUES (401, 3, 'Budget'), (402, 1, 'Budget'), (403, 11, 'Risk');
-- EPS 4 hangs below a parent that is never loaded.
INSERT INTO EPS (ObjectId, Id, Name, ParentObjectId) VALUES (1, 'E1', 'Root', NULL), (2, 'E2', 'Child', 1), (3, 'E3', 'Grand', 2), (4, 'E4', 'Stray', 99);
