trigger AccountTrigger on Account (before insert) {
    for (Account account : Trigger.new) {
        if (account.Industry == null) {
            account.Industry = 'Unknown';
        }
    }
}
