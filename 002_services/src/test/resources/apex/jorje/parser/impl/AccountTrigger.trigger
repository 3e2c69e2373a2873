trigger AccountTrigger on Account bulk (before insert, after update, before delete, after undelete) {
    Integer count = Trigger.new.size();
    for (Account a : Trigger.new) {
        a.Name = 'x';
    }
    if (Trigger.isInsert) {
    }
    public void helper() {
    }
    Integer prop { get; set; }
}
