/*
 * Compares generated files under a base output directory with expected template files under a
 * templates directory. Either whole contents are compared, optionally after masking a regex on
 * both sides, or the lines of each file are sorted first. When replaceTemplates is set, no
 * assertion is made; a differing template is overwritten with the generated content and a warning
 * is printed.
 */
package net.sf.garvaria.test.util;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.junit.Assert;

public class TemplatingTestBase {

    /**
     * When true, the performTest methods rewrite templates instead of asserting, so tests in this
     * mode cannot fail on content.
     */
    private final boolean replaceTemplates;
    private final String templatesBaseDir;
    private final String generatedBaseDir;

    /**
     * Paths are built by plain string concatenation, so base directories must end with a
     * separator: "src/test/template/" + "a.xml".
     */
    protected static final String DEFAULT_TEMPLATES_BASE_DIR = "src/test/template/";
    protected static final String DEFAULT_GENERATED_BASE_DIR = "target/";

    protected static final String DEFAULT_REPLACEMENT = "REPLACED";
    /**
     * Matches from "xmlns" or "xsi" up to and including the next '>'. For example, <root xmlns="u"
     * a="b"> becomes <root REPLACED once the default replacement is applied.
     */
    protected static final String XML_NAMESPACES_REGEX = "(?s)(xmlns|xsi)[^>]*>";

    public TemplatingTestBase() {
        this(false);
    }

    public TemplatingTestBase(boolean replaceTemplates) {
        this(replaceTemplates, DEFAULT_TEMPLATES_BASE_DIR, DEFAULT_GENERATED_BASE_DIR);
    }

    public TemplatingTestBase(boolean replaceTemplates, String templatesBaseDir, String generatedBaseDir) {
        super();
        this.replaceTemplates = replaceTemplates;
        this.templatesBaseDir = templatesBaseDir;
        this.generatedBaseDir = generatedBaseDir;
    }

    protected void performTest(String template, String generated) throws IOException {
        performTest(template, generated, null);
    }

    protected void performTest(String template, String generated, String regex) throws IOException {
        performTest(template, generated, regex, DEFAULT_REPLACEMENT);
    }

    /**
     * Both files must exist before any content is read. Files are read with commons-io's
     * default-charset readFileToString. The regex masking is applied only in compare mode; in
     * replace mode the raw contents are compared, and the template receives the unmasked generated
     * text.
     */
    protected void performTest(String template, String generated, String regex, String replacement) throws IOException {
        File templateFile = new File(templatesBaseDir + template);
        File generatedFile = new File(generatedBaseDir + generated);
        Assert.assertTrue("Template exists: " + templateFile, templateFile.exists());
        Assert.assertTrue("Generated exists: " + generatedFile, generatedFile.exists());

        String templateFileContent = FileUtils.readFileToString(templateFile);
        String generatedFileContent = FileUtils.readFileToString(generatedFile);
        if (replaceTemplates) {
            if (!templateFileContent.equals(generatedFileContent)) {
                System.err.println("WARNING: Replacing content of template file: " + templateFile);
                FileUtils.writeStringToFile(templateFile, generatedFileContent);
            }
        } else {
            Assert.assertEquals("Content equals", replace(templateFileContent, regex, replacement),
                    replace(generatedFileContent, regex, replacement));
        }
    }

    /**
     * A null regex leaves the text unchanged. This is how the two-argument performTest compares
     * exact contents.
     */
    private String replace(String text, String regex, String replacement) {
        if (null != regex) {
            return text.replaceAll(regex, replacement);
        }
        return text;
    }

    /**
     * Same flow as performTest, but the contents are compared after sorting lines, so line order
     * is ignored. In replace mode, the template is written back with the sorted generated lines,
     * not the original order.
     */
    protected void performSortTest(String template, String generated) throws IOException {
        File templateFile = new File(templatesBaseDir + template);
        File generatedFile = new File(generatedBaseDir + generated);
        Assert.assertTrue("Template exists: " + templateFile, templateFile.exists());
        Assert.assertTrue("Generated exists: " + generatedFile, generatedFile.exists());

        String templateFileContent = readFileSortLines(templateFile);
        String generatedFileContent = readFileSortLines(generatedFile);

        if (replaceTemplates) {
            if (!templateFileContent.equals(generatedFileContent)) {
                System.err.println("WARNING: Replacing content of template file: " + templateFile);
                FileUtils.writeStringToFile(templateFile, generatedFileContent);
            }
        } else {
            Assert.assertEquals("Content equals", templateFileContent, generatedFileContent);
        }

    }

    /**
     * Lines are sorted in natural String order and joined with "\n" plus a trailing "\n". Files
     * "b\na" and "a\nb" therefore both yield "a\nb\n", and an empty file yields "\n".
     */
    private String readFileSortLines(File f) throws IOException {
        List<String> lines = FileUtils.readLines(f);
        Collections.sort(lines);
        return StringUtils.join(lines, "\n") + "\n";
    }

}
