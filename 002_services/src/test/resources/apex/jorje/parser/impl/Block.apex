Integer x = 1;
x++;
System.debug(x);
public class Local {
}
void helper() {
}
static Integer counter = 0;
final Integer limit = 5;
Object v = Package.Version.1.2;
Object r = Package.Version.Request;
