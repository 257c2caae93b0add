-- Stand-in for the P6 Integration API used by this project: the tables of one database instance.
-- One table per business object class, named like the class, one column per field name the project
-- uses. Keys: ObjectId INT PRIMARY KEY; every other column ending in ObjectId holds the ObjectId of
-- another object. Unquoted names (stored upper case), except "USER", a reserved word of H2: write
-- it quoted ("USER") or connect with ;NON_KEYWORDS=USER to write User.
-- Session.login runs this script on every login; tests may run it themselves, e.g.
-- RUNSCRIPT FROM 'classpath:/com/primavera/integration/client/schema.sql'

CREATE TABLE IF NOT EXISTS Activity (
    ObjectId INT PRIMARY KEY,
    Id VARCHAR,
    ProjectObjectId INT
);

CREATE TABLE IF NOT EXISTS ActivityCode (
    ObjectId INT PRIMARY KEY,
    CodeTypeObjectId INT,
    CodeTypeName VARCHAR,
    CodeValue VARCHAR,
    Description VARCHAR,
    ParentObjectId INT,
    SequenceNumber INT
);

-- ActivityCodeTypeScope: a plain number, larger = more specific scope.
CREATE TABLE IF NOT EXISTS ActivityCodeAssignment (
    ObjectId INT PRIMARY KEY,
    ActivityObjectId INT,
    ActivityCodeTypeName VARCHAR,
    ActivityCodeTypeScope INT
);

CREATE TABLE IF NOT EXISTS ActivityCodeType (
    ObjectId INT PRIMARY KEY,
    EPSObjectId INT,
    IsBaseline BOOLEAN,
    IsSecureCode BOOLEAN,
    IsTemplate BOOLEAN,
    Length INT,
    Name VARCHAR,
    ProjectObjectId INT,
    Scope INT,
    SequenceNumber INT
);

CREATE TABLE IF NOT EXISTS EPS (
    ObjectId INT PRIMARY KEY,
    Id VARCHAR,
    Name VARCHAR,
    OBSObjectId INT,
    ParentObjectId INT
);

CREATE TABLE IF NOT EXISTS GlobalProfile (
    ObjectId INT PRIMARY KEY,
    Name VARCHAR,
    IsSuperUser BOOLEAN
);

CREATE TABLE IF NOT EXISTS Project (
    ObjectId INT PRIMARY KEY,
    Id VARCHAR,
    Name VARCHAR,
    OBSObjectId INT,
    ParentEPSObjectId INT
);

CREATE TABLE IF NOT EXISTS ProjectCode (
    ObjectId INT PRIMARY KEY,
    CodeTypeObjectId INT,
    CodeTypeName VARCHAR,
    CodeValue VARCHAR,
    Description VARCHAR,
    ParentObjectId INT,
    SequenceNumber INT
);

CREATE TABLE IF NOT EXISTS ProjectCodeAssignment (
    ObjectId INT PRIMARY KEY,
    ProjectObjectId INT,
    ProjectCodeTypeName VARCHAR
);

CREATE TABLE IF NOT EXISTS ProjectCodeType (
    ObjectId INT PRIMARY KEY,
    IsSecureCode BOOLEAN,
    Length INT,
    Name VARCHAR,
    SequenceNumber INT
);

CREATE TABLE IF NOT EXISTS ProjectProfile (
    ObjectId INT PRIMARY KEY,
    Name VARCHAR
);

CREATE TABLE IF NOT EXISTS Relationship (
    ObjectId INT PRIMARY KEY,
    PredecessorActivityObjectId INT
);

CREATE TABLE IF NOT EXISTS Resource (
    ObjectId INT PRIMARY KEY,
    Id VARCHAR
);

CREATE TABLE IF NOT EXISTS ResourceAssignment (
    ObjectId INT PRIMARY KEY,
    ActivityId VARCHAR,
    ActivityObjectId INT,
    ProjectId VARCHAR,
    ProjectObjectId INT,
    ResourceId VARCHAR,
    ResourceObjectId INT
);

CREATE TABLE IF NOT EXISTS ResourceCode (
    ObjectId INT PRIMARY KEY,
    CodeTypeObjectId INT,
    CodeTypeName VARCHAR,
    CodeValue VARCHAR,
    Description VARCHAR,
    IsSecureCode BOOLEAN,
    Length INT,
    Name VARCHAR,
    ParentObjectId INT,
    SequenceNumber INT,
    Weight INT
);

CREATE TABLE IF NOT EXISTS ResourceCodeAssignment (
    ObjectId INT PRIMARY KEY,
    ResourceCodeTypeName VARCHAR,
    ResourceObjectId INT
);

CREATE TABLE IF NOT EXISTS ResourceCodeType (
    ObjectId INT PRIMARY KEY,
    IsSecureCode BOOLEAN,
    Length INT,
    Name VARCHAR,
    SequenceNumber INT
);

CREATE TABLE IF NOT EXISTS ResourceHour (
    ObjectId INT PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS ResourceRate (
    ObjectId INT PRIMARY KEY,
    EffectiveDate TIMESTAMP,
    ResourceId VARCHAR
);

CREATE TABLE IF NOT EXISTS ResourceRole (
    ObjectId INT PRIMARY KEY,
    ResourceId VARCHAR,
    RoleId VARCHAR
);

CREATE TABLE IF NOT EXISTS Role (
    ObjectId INT PRIMARY KEY,
    Id VARCHAR
);

CREATE TABLE IF NOT EXISTS Timesheet (
    ObjectId INT PRIMARY KEY,
    LastReceivedDate TIMESTAMP,
    Status VARCHAR
);

-- DataType holds the description of the data type, e.g. 'Text'.
CREATE TABLE IF NOT EXISTS UDFType (
    ObjectId INT PRIMARY KEY,
    DataType VARCHAR,
    IsCalculated BOOLEAN,
    IsConditional BOOLEAN,
    IsSecureCode BOOLEAN,
    SubjectArea VARCHAR,
    Title VARCHAR
);

-- ForeignObjectId: ObjectId of the project, activity or resource assignment the value belongs to.
CREATE TABLE IF NOT EXISTS UDFValue (
    ObjectId INT PRIMARY KEY,
    ForeignObjectId INT,
    UDFTypeTitle VARCHAR
);

-- Password: checked by Session.login (plain text).
CREATE TABLE IF NOT EXISTS "USER" (
    ObjectId INT PRIMARY KEY,
    Name VARCHAR,
    Password VARCHAR,
    PersonalName VARCHAR,
    GlobalProfileObjectId INT
);

CREATE TABLE IF NOT EXISTS UserOBS (
    ObjectId INT PRIMARY KEY,
    OBSObjectId INT,
    ProjectProfileObjectId INT,
    UserName VARCHAR
);

-- Not business objects: privileges of a project profile, by description ...
CREATE TABLE IF NOT EXISTS ProjectProfilePrivilege (
    ProjectProfileObjectId INT NOT NULL,
    Description VARCHAR NOT NULL,
    PRIMARY KEY (ProjectProfileObjectId, Description)
);

-- ... and the project locks held by sessions (Project.lockProject).
CREATE TABLE IF NOT EXISTS ProjectLock (
    ProjectObjectId INT PRIMARY KEY,
    SessionId VARCHAR NOT NULL
);
