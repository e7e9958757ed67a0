-- Die Tabellen der Pegeldatenbank, die feeder_river liest und schreibt.
-- Zeiten sind timestamp ohne Zeitzone und halten feste UTC+1-Wandzeit.

create table aufloesungen (
    messtellen_nr bigint not null,
    von timestamp,
    bis timestamp,
    raster_minuten integer
);

create table w_temp_reihen_definition (
    id bigint generated always as identity primary key,
    messtellen_nr bigint not null,
    name text,
    beschreibung text
);

create table q_temp_reihen_definition (
    id bigint generated always as identity primary key,
    messtellen_nr bigint not null,
    name text,
    beschreibung text
);

create table w_temp_reihen (
    reihen_nr bigint not null references w_temp_reihen_definition (id),
    w double precision,
    zeit timestamp not null
);

create table q_temp_reihen (
    reihen_nr bigint not null references q_temp_reihen_definition (id),
    q double precision,
    zeit timestamp not null
);
