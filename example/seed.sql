RUNSCRIPT FROM 'classpath:/com/primavera/integration/client/schema.sql';
MERGE INTO GlobalProfile (ObjectId, Name, IsSuperUser) KEY (ObjectId) VALUES (1, 'Admin Superuser', TRUE);
MERGE INTO "USER" (ObjectId, Name, Password, PersonalName, GlobalProfileObjectId) KEY (ObjectId) VALUES (1, 'admin', 'admin', 'Administrator', 1);
MERGE INTO EPS (ObjectId, Id, Name) KEY (ObjectId) VALUES (10, 'CONSTRUCTION', 'Construction');
