INSERT INTO GlobalProfile (ObjectId, Name, IsSuperUser) VALUES (1, 'Admin Superuser', TRUE), (2, 'Planner', FALSE);
INSERT INTO "USER" (ObjectId, Name, Password, PersonalName, GlobalProfileObjectId) VALUES
    (1, 'admin', 'secret', 'Ada Admin', 1),
    (2, 'planner', 'secret', 'Paul Planner', 2);
