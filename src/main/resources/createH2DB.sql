DROP TABLE IF EXISTS FileKey;
DROP TABLE IF EXISTS ChargePointPublicKey;
DROP TABLE IF EXISTS ChargingSession;
DROP TABLE IF EXISTS ChargingPosition;

CREATE TABLE FileKey (
    PublicKey VARCHAR
);

CREATE TABLE ChargePointPublicKey (
    rowNumber INT,
    errorMsg VARCHAR,
    errorTyp INT,
    counterNr VARCHAR,
    serverId VARCHAR,
    name VARCHAR,
    validFrom TIMESTAMP,
    validTo TIMESTAMP,
    certificateValidTo TIMESTAMP,
    publicKey VARCHAR
);

CREATE TABLE ChargingSession (
    rowNumber INT,
    errorTyp INT,
    errorMsg VARCHAR,
    rowsNumbers VARCHAR,
    contractId VARCHAR,
    startTime TIMESTAMP,
    endTime TIMESTAMP
);

CREATE TABLE ChargingPosition (
    rowNumber INT,
    fkRowNumberChargingSession INT,
    errorTyp INT,
    errorMsg VARCHAR,
    typ VARCHAR,
    counterNr VARCHAR,
    time TIMESTAMP,
    unit VARCHAR,
    scale INT,
    value DECIMAL,
    startTime TIMESTAMP,
    contractId VARCHAR,
    localOffset INT,
    seasonOffset INT,
    chargerPointNr VARCHAR,
    origContractId VARCHAR,
    origTyp VARCHAR,
    origServerId VARCHAR,
    origTime VARCHAR,
    origLocalOffset VARCHAR,
    origSeasonOffset VARCHAR,
    origUnit VARCHAR,
    origScale VARCHAR,
    origValue VARCHAR,
    origLogBookIndex VARCHAR,
    origStateWord VARCHAR,
    origOBIS VARCHAR,
    origSignature1 VARCHAR,
    origSignature2 VARCHAR,
    origStartTime VARCHAR,
    origChargerPointNr VARCHAR,
    cp_rowNumber INT,
    cp_errorMsg VARCHAR,
    cp_errorTyp INT,
    cp_counterNr VARCHAR,
    cp_serverId VARCHAR,
    cp_name VARCHAR,
    cp_validFrom TIMESTAMP,
    cp_validTo TIMESTAMP,
    cp_certificateValidTo TIMESTAMP,
    cp_publicKey VARCHAR
);
