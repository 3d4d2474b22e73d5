package net.torvavan.p3.fileutilities;

import java.util.regex.Pattern;

/**
Command line text searcher.
*/
public class Xgrep {
    // Arguments: root directory, output file, separation token, token-separated search strings
    public static void main(String[] args) {
        if (args.length != 4) {
            System.out.println("There are four mandatory command line parameters:");
            System.out.println("- root directory");
            System.out.println("- output file");
            System.out.println("- separation token");
            System.out.println("- token-separated string containing the strings to be searched for");
            System.out.println("");
            System.out.println("Example:");
            System.out.println("java Xgrep c:\\mydir result.txt *.java | mix|max|mixmax");
        } else {
            String root = args[0];
            String outFile = args[1];
            String token = args[2];
            // The token is a literal separator, not a regular expression
            String [] searches = args[3].split(Pattern.quote(token));
            FileFind ff = new FileFind(root, searches, outFile);
            ff.doFinds();
            ff.report();
        }
    }
}
