Integer count = 0;
for (Integer i = 1; i <= 3; i++) {
    count += i;
}
System.assertEquals(6, count);
Database.insert(new Account(Name = 'Anonymous'));
