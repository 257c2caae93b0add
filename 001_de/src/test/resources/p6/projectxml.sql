-- Two projects below EPS1; P1 has an activity with a resource assignment.
INSERT INTO EPS (ObjectId, Id, Name) VALUES (50, 'EPS1', 'Plants');
INSERT INTO Project (ObjectId, Id, Name, ParentEPSObjectId) VALUES (100, 'P1', 'Pump', 50), (200, 'P2', 'Valve', 50);
INSERT INTO Activity (ObjectId, Id, ProjectObjectId) VALUES (101, 'P1-A1', 100), (102, 'P1-A2', 100), (201, 'P2-A1', 200);
INSERT INTO Resource (ObjectId, Id) VALUES (300, 'WELDER');
INSERT INTO ResourceAssignment (ObjectId, ActivityId, ActivityObjectId, ProjectId, ProjectObjectId, ResourceId, ResourceObjectId)
    VALUES (301, 'P1-A1', 101, 'P1', 100, 'WELDER', 300);
