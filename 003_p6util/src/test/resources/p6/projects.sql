-- EPS tree ENT > ENG-CO, ENT > SALES, and a separate root ARCHIVE; OBS keys 200... (no OBS table).
INSERT INTO EPS (ObjectId, Id, Name, OBSObjectId, ParentObjectId) VALUES
    (100, 'ENT', 'Enterprise', 200, NULL), (101, 'ENG-CO', 'Engineering', 201, 100),
    (102, 'SALES', 'Sales', 202, 100), (103, 'ARCHIVE', 'Archive', 203, NULL);
INSERT INTO Project (ObjectId, Id, Name, OBSObjectId, ParentEPSObjectId) VALUES
    (300, 'P-ENG1', 'Engine', 210, 101), (301, 'P-ENG2', 'Gearbox', NULL, 101), (302, 'P-SALES', 'Fair', 212, 102),
    (303, 'P-DUP', 'Old A', NULL, 103), (304, 'P-DUP', 'Old B', NULL, 103);
INSERT INTO ProjectProfile (ObjectId, Name) VALUES (400, 'Reader'), (401, 'Scheduler'), (402, 'Manager');
INSERT INTO ProjectProfilePrivilege (ProjectProfileObjectId, Description) VALUES
    (400, 'View Project Costs'), (401, 'Schedule Project'), (402, 'View Project Costs'), (402, 'Schedule Project');
-- planner: Reader on the OBS of EPS ENT, Scheduler on the OBS of project P-ENG1; nothing on ARCHIVE.
INSERT INTO UserOBS (ObjectId, OBSObjectId, ProjectProfileObjectId, UserName) VALUES
    (500, 200, 400, 'planner'), (501, 210, 401, 'planner');
