INSERT INTO EPS (ObjectId, Id, Name) VALUES (10, 'E1', 'Engineering'), (11, 'E2', 'Other');
INSERT INTO Project (ObjectId, Id, Name, ParentEPSObjectId) VALUES (20, 'P-A', 'Alpha', 10), (21, 'P-B', 'Beta', 10), (22, 'P-C', 'Gamma', 11);
-- Project 20: activity 31 has no related objects; the rows of project 21 lie outside the reads of project 20.
INSERT INTO Activity (ObjectId, Id, ProjectObjectId) VALUES (30, 'A1', 20), (31, 'A2', 20), (32, 'A3', 20), (33, 'B1', 21);
INSERT INTO ActivityCodeAssignment (ObjectId, ActivityObjectId, ActivityCodeTypeName) VALUES
    (40, 32, 'Phase'), (41, 30, 'Phase'), (42, 30, 'Area'), (43, 33, 'Phase');
INSERT INTO ResourceAssignment (ObjectId, ActivityObjectId, ProjectObjectId) VALUES (50, 32, 20), (51, 30, 20), (52, 30, 20), (53, 33, 21);
INSERT INTO UDFValue (ObjectId, ForeignObjectId, UDFTypeTitle) VALUES (60, 32, 'Cost'), (61, 30, 'Cost'), (62, 30, 'Risk'), (63, 20, 'Cost');
INSERT INTO Relationship (ObjectId, PredecessorActivityObjectId) VALUES (70, 32), (71, 30), (72, 30), (73, 33);
