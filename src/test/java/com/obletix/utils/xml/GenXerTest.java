/*
 * Exercises GenXer by writing a small fixed tree through its streaming calls in each output style,
 * by running main on a temporary XML file with standard output captured, and by checking escaping
 * and two misuse errors. Each test builds its own writer, so the tests share no state.
 */
package com.obletix.utils.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Tests of GenXer: the program, the writer, escaping and its error paths.
 */
public class GenXerTest
{
	/**
	 * Makes one fixed sequence of calls, so the two styles differ only in how element text and
	 * single-value elements are laid out.
	 */
	private String write( int style )
	{
		StringWriter out = new StringWriter();
		GenXer xer = new GenXer( out );
		xer.setOutputStyle( style );
		xer.startXdoc();
		xer.startElement( "t" );
		xer.child( "a" );
		xer.attribute( "k", "v" );
		xer.data( "x" );
		xer.sibling( "b" );
		xer.comment( "n" );
		xer.element( "c", 1 );
		xer.closeElement( "b" );
		xer.closeAll();
		xer.close();
		return out.toString();
	}

	@Test
	public void mainPrintsTheFileAgain() throws Exception
	{
		File f = File.createTempFile( "genxer", ".xml" );
		f.deleteOnExit();
		Files.write( f.toPath(), "<t><a k='\"v&lt;&amp;'>x</a><!--c--><b><!--d--></b></t>".getBytes( "UTF-8" ) );

		// Standard output is swapped for a buffer and restored in finally, so a failure in main
		// cannot leave later tests printing into it.
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut( new PrintStream( out, true, "UTF-8" ) );
		try {
			GenXer.main( new String[] { f.getPath() } );
		} finally {
			System.setOut( stdout );
		}
		assertEquals( "<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\n<t>\n"
			+ "   <a k=\"&quot;v&lt;&amp;\">x   </a>\n<!-- c -->\n   <b>\n   <!-- d -->\n   </b>\n</t>\n",
			out.toString( "UTF-8" ) );
	}

	@Test
	public void writerStyles()
	{
		String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<t>\n   <a k=\"v\">";
		String b = "   <b>\n\n<!--\nn\n-->\n";
		String tail = "   </b>\n</t>\n";
		assertEquals( head + "\n      x\n   </a>\n" + b + "      <c>\n         1\n      </c>\n" + tail,
			write( GenXer.NEWLINE_STYLE ) );
		assertEquals( head + "x</a>\n" + b + "      <c>1</c>\n" + tail,
			write( GenXer.INLINE_STYLE ) );
	}

	@Test
	public void escapeKeepsEntitiesAndReplacesTheRest()
	{
		GenXer xer = new GenXer( new StringWriter() );
		assertEquals( "&nbsp;a &amp; b &lt;c&gt;", xer.escape( "&nbsp;a & b <c>" ) );
		// A trailing ampersand with no entity after it is replaced, like any other bare ampersand.
		assertEquals( "a &amp; b &lt; c &amp;", xer.escape( "a & b < c &" ) );
	}

	@Test
	public void errorPaths()
	{
		GenXer xer = new GenXer( new StringWriter() );
		xer.startElement( "t" );
		assertThrows( IllegalArgumentException.class, () -> xer.closeElement( "X" ) );
		xer.data( "x" );
		// Adding an attribute after data has been written must fail.
		assertThrows( RuntimeException.class, () -> xer.attribute( "k", "v" ) );
	}
}
