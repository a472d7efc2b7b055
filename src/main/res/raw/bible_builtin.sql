CREATE TABLE info(id INTEGER, name TEXT);
INSERT INTO info VALUES(1, 'King James Version');
CREATE TABLE pages(id INTEGER PRIMARY KEY, parent INTEGER, mode INTEGER, name TEXT, description TEXT);
INSERT INTO pages VALUES
(1, 0, 1, 'King James Version', NULL),
(2, 1, 1, 'Genesis', 'The first book of Moses: the creation of the world.'),
(3, 2, 3, '1', NULL),
(4, 2, 3, '2', NULL),
(5, 1, 1, 'John', NULL),
(6, 5, 3, '1', NULL),
(7, 5, 3, '2', NULL);
CREATE TABLE verses(page INTEGER, num INTEGER, text TEXT);
INSERT INTO verses VALUES
(3, 1, 'In the beginning God created the heaven and the earth.'),
(3, 2, 'And the earth was without form, and void; and darkness was upon the face of the deep. And the Spirit of God moved upon the face of the waters.'),
(3, 3, 'And God said, Let there be light: and there was light.'),
(3, 4, 'And God saw the light, that it was good: and God divided the light from the darkness.'),
(3, 5, 'And God called the light Day, and the darkness he called Night. And the evening and the morning were the first day.'),
(4, 1, 'Thus the heavens and the earth were finished, and all the host of them.'),
(4, 2, 'And on the seventh day God ended his work which he had made; and he rested on the seventh day from all his work which he had made.'),
(4, 3, 'And God blessed the seventh day, and sanctified it: because that in it he had rested from all his work which God created and made.'),
(6, 1, 'In the beginning was the Word, and the Word was with God, and the Word was God.'),
(6, 2, 'The same was in the beginning with God.'),
(6, 3, 'All things were made by him; and without him was not any thing made that was made.'),
(6, 4, 'In him was life; and the life was the light of men.'),
(6, 5, 'And the light shineth in darkness; and the darkness comprehended it not.'),
(6, 6, 'There was a man sent from God, whose name was John.'),
(6, 7, 'The same came for a witness, to bear witness of the Light, that all men through him might believe.'),
(6, 8, 'He was not that Light, but was sent to bear witness of that Light.'),
(6, 9, 'That was the true Light, which lighteth every man that cometh into the world.'),
(6, 10, 'He was in the world, and the world was made by him, and the world knew him not.'),
(6, 11, 'He came unto his own, and his own received him not.'),
(6, 12, 'But as many as received him, to them gave he power to become the sons of God, even to them that believe on his name:'),
(7, 1, 'And the third day there was a marriage in Cana of Galilee; and the mother of Jesus was there:'),
(7, 2, 'And both Jesus was called, and his disciples, to the marriage.'),
(7, 3, 'And when they wanted wine, the mother of Jesus saith unto him, They have no wine.');
