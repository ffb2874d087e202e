-- Inhoud die een installatie in de database heeft (lijsten, gebieden, gebruikers, variabelen);
-- na het schema van Hibernate te laden, en opnieuw te laden.
insert into plantype (id, naam) values (1, 'Uitbreiding'), (2, 'Herstructurering'), (3, 'Transformatie') on conflict do nothing;
insert into ontwikkelaartype (id, naam) values (1, 'Gemeente'), (2, 'Corporatie'), (3, 'Marktpartij') on conflict do nothing;
insert into statusplanologisch (id, naam) values (1, 'Onherroepelijk'), (2, 'In voorbereiding') on conflict do nothing;
insert into statusproject (id, naam, volgorde) values (1, 'In aanbouw', 2), (2, 'Gepland', 1) on conflict do nothing;
insert into gebruikgegevens (id, naam, volgorde) values (1, 'Openbaar', 1), (2, 'Vertrouwelijk', 2) on conflict do nothing;
insert into woonmilieu (id, naam, type) values (1, 'Centrum-stedelijk', 'abf5'), (2, 'Groen-stedelijk', 'abf5') on conflict do nothing;
insert into regio (id, naam) values (1, 'Haaglanden') on conflict do nothing;
insert into provincie (id, naam, thegeom) values (1, 'Zuid-Holland', 'SRID=28992;POLYGON((40000 400000,40000 480000,130000 480000,130000 400000,40000 400000))') on conflict do nothing;
insert into gemeente (id, naam, provincie_id, regio_id, thegeom) values
    (1, 'Delft', 1, 1, 'SRID=28992;POLYGON((80000 440000,80000 450000,90000 450000,90000 440000,80000 440000))'),
    (2, 'Leiden', 1, null, 'SRID=28992;POLYGON((90000 460000,90000 470000,100000 470000,100000 460000,90000 460000))') on conflict do nothing;
insert into gebruiker (id, naam, gemeente_id, provincie_id) values (1, 'gemeente', 1, null), (2, 'provincie', null, 1), (3, 'andere', 2, null) on conflict do nothing;
insert into configurablevariable (id, name, label, type) values (1, 'knelpunten', 'knelpunten', 'LABEL') on conflict do nothing;
insert into provincievariable (id, provincie_id, variable_id) values (1, 1, 1) on conflict do nothing;
insert into provincieadditionalvariable (id, additional_variable, label, usedbymunicipalities, provincie_id) values
    (1, 'duurzaamheid', false, true, 1), (2, 'knelpunten', true, false, 1) on conflict do nothing;
insert into provincieadditionalvariablevalue (id, variable_id, value, usedbymunicipalities) values
    (1, 1, 'BENG', true), (2, 1, 'NOM', false), (3, 2, 'Knelpunten en risico''s', true) on conflict do nothing;
delete from provincieadditionalvariable_regio where provincieadditionalvariable_id = 1;
insert into provincieadditionalvariable_regio values (1, 1);
delete from provincieadditionalvariablevalue_regio where provincieadditionalvariablevalue_id in (1, 3);
insert into provincieadditionalvariablevalue_regio values (1, 1), (3, 1);
