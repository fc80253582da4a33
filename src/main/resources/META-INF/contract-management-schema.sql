-- The tables the contract management module writes: the enabled provider and consumer types.
create table ry_cm_providers (local_name varchar(255) not null);
create table ry_cm_consumers (local_name varchar(255) not null);
