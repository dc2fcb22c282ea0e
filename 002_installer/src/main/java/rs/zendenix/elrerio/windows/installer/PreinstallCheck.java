/*
 * Detects at class load whether Windows services for Tomcat and PostgreSQL exist, by running a
 * PowerShell service query and checking the start of its output; main prints both results.
 */
package rs.zendenix.elrerio.windows.installer;

import java.io.IOException;
import java.util.Scanner;

public class PreinstallCheck {
    public static boolean tomcatInstalled;
    public static boolean postgreSQLInstalled;

    static {
        // Each check launches a PowerShell process once, so the first use of the class waits for
        // both queries.
        tomcatInstalled = PreinstallCheck.checkTomcat();
        postgreSQLInstalled = PreinstallCheck.checkPostgreSQL();
    }

    public static void main(String[] args) {
        System.out.println(tomcatInstalled);
        System.out.println(postgreSQLInstalled);
    }


    private static boolean execCheckServiceInstalled(String searchString, String checkString) {
        // PowerShell lists the names of Windows services whose name starts with searchString
        String cmd = "\"& {Get-WmiObject win32_service | Where-Object {$_.Name -like '" + searchString + "*'} | select Name | foreach { $_.Name }}; [Environment]::Exit(0)\"";
        try (Scanner s = new Scanner(Runtime.getRuntime().exec(new String[]{"CMD", "/C", "powershell.exe -command " + cmd}).getInputStream())) {
            // "\\A" makes the scanner read the whole output as one token
            s.useDelimiter("\\A");
            String output = s.hasNext() ? s.next() : "";

            // Only the first service name counts, and the match is case-sensitive: output
            // "Tomcat9..." gives true, while empty output gives false.
            return output.startsWith(checkString);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed process launch is reported the same as a missing service.
        return false;
    }

    private static boolean checkTomcat() {
        return execCheckServiceInstalled("tomcat", "Tomcat");
    }

    private static boolean checkPostgreSQL() {
        return execCheckServiceInstalled("postgresql", "postgresql");
    }
}
