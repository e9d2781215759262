/*
 * Drives TemplatingTestBase, which compares a generated file with a template file, using a
 * template directory and a generated directory inside a class-level temporary folder. write puts
 * the template t.txt and the generated g.txt in place. performTest then either passes or throws an
 * AssertionError whose message prefix assertFailsWith checks. The constructor passes false as the
 * first argument, while one test builds an instance with true, which is expected to copy the
 * generated content over the template.
 */
package net.sf.garvaria.test.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TemplatingTestBaseTest extends TemplatingTestBase {

    /**
     * As a class rule the folder is created before any test instance is constructed, which the
     * baseDir calls in the constructor depend on, since getRoot throws while the folder does not
     * yet exist.
     */
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    public TemplatingTestBaseTest() {
        super(false, baseDir("template"), baseDir("generated"));
    }

    private static String baseDir(String name) {
        // Yields the directory path with a trailing separator, e.g. the root path followed by
        // template and a separator.
        return new File(FOLDER.getRoot(), name).getPath() + File.separator;
    }

    private static void write(String template, String generated) throws IOException {
        FileUtils.writeStringToFile(new File(baseDir("template"), "t.txt"), template, "UTF-8");
        FileUtils.writeStringToFile(new File(baseDir("generated"), "g.txt"), generated, "UTF-8");
    }

    private void assertFailsWith(String message) throws IOException {
        try {
            performTest("t.txt", "g.txt");
        } catch (AssertionError e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
            return;
        }
        fail("Should fail");
    }

    @Test
    public void equalFilesPass() throws IOException {
        write("a\nb\n", "a\nb\n");
        performTest("t.txt", "g.txt");
    }

    @Test
    public void differentFilesFail() throws IOException {
        write("a\nb\n", "a\nc\n");
        assertFailsWith("Content equals");
    }

    @Test
    public void missingTemplateFails() throws IOException {
        write("a", "a");
        FileUtils.forceDelete(new File(baseDir("template"), "t.txt"));
        assertFailsWith("Template exists");
    }

    @Test
    public void namespacesRegexMasksNamespaceDeclarations() throws IOException {
        // The files differ only in the namespace URI and an extra xsi:type attribute on a second
        // line; the plain comparison must fail, while passing XML_NAMESPACES_REGEX must make it
        // pass.
        write("<root xmlns=\"urn:a\">\n<x/></root>\n", "<root xmlns=\"urn:b\"\n xsi:type=\"t\">\n<x/></root>\n");
        assertFailsWith("Content equals");
        performTest("t.txt", "g.txt", XML_NAMESPACES_REGEX);
    }

    @Test
    public void replaceModeRewritesTemplate() throws IOException {
        write("old\n", "new\n");
        // A second instance with true as the first argument is expected to overwrite t.txt with
        // the generated content instead of failing.
        new TemplatingTestBase(true, baseDir("template"), baseDir("generated")).performTest("t.txt", "g.txt");
        assertEquals("new\n", FileUtils.readFileToString(new File(baseDir("template"), "t.txt"), "UTF-8"));
    }

    @Test
    public void sortTestIgnoresLineOrder() throws IOException {
        // The lines come in a different order and only the generated file ends in a newline; the
        // sort test must still pass.
        write("b\na\nc", "c\nb\na\n");
        performSortTest("t.txt", "g.txt");
    }
}
