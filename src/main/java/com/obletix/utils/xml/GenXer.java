package com.obletix.utils.xml;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Stack;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

/**
 * Class for generating XML files.
 * Lets you write straight XML without building document, node, element,
 * attribute objects... just output the code as you want it to be.
 *
 * It keeps track of open elements and indent level so you just have to output
 * elements in sequence.  Call closeElement() (as many times as necessary) to close the last
 * open element, at any time keeping the correct indenting and closing tags.
 *
 * Examples:
 * <pre>
 * <code>
 *  // Test method for generating XML
 *  public void xerToXml( GenXer xer )
 *  {
 *		xer.startXdoc();
 *
 *		xer.startElement( "MyTable" );
 *
 *		// child 1
 *		xer.child( "Index" );
 *			xer.attribute( "testattr", "test_value" );
 *			xer.attribute( "maxindex", "2" );
 *			xer.startElement( "Row" );
 *				xer.startElement( "Col" );
 *				xer.data( "2a <<data>>" );
 *
 *		// child 2
 *		xer.child( "Index" );
 *			xer.attribute( "testattr", "test_value2" );
 *			xer.attribute( "maxindex", "5" );
 *			xer.startElement( "Row" );
 *				xer.startElement( "Col" );
 *				xer.data( "2b" );
 *				xer.sibling( "Col" );
 *				xer.data( "2c" );
 *
 *		// child 3
 *		xer.child( "Index" );
 *				xer.attribute( "testattr", "test_value3" );
 *				xer.attribute( "maxindex", "7" );
 *				xer.startElement( "Row" );
 *					xer.startElement( "Col" );
 *					xer.data( "2d" );
 *					xer.sibling( "Col" );
 *					xer.data( "2e" );
 *					xer.sibling( "Col" );
 *					xer.data( "2f" );
 *					xer.sibling( "Col" );
 *					xer.data( "2g" );
 *
 *		xer.closeAll();
 *
 *		xer.flush();
 *		xer.close();
 *	}
 * </code>
 * </pre>
 *
 * Data is escaped: &lt; and &gt; are always replaced, and each ampersand is
 * checked to see if it starts an entity (ended by ';') or should be escaped.
 * For example:
 * <pre>
 * <code>
 *		String data1 = "const char *str= (const char *) &obj";
 *		String data2 = "&nbsp;";
 *
 *		// Convert to escaped data.
 *		data1 = xer.swapAmps( data1 );	// the & is replaced with &amp;
 *		data2 = xer.swapAmps( data2 );	// left as it is
 * </code>
 * </pre>
 */
public class GenXer
{

	public static final int INLINE_STYLE = 1;
	public static final int NEWLINE_STYLE = 2;

	private static final String XML_PREAMBLE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	private PrintWriter _out = null;
	private final static String INDENT_STR = "   ";
	private String _indent = INDENT_STR;  // String used to indent a line.
	private int _indentLevel = 0; // Level of next indent
	private XElem _currentElem = null;
	private Stack _stack = null;
	private boolean _newline_style = true;

	private GenXer()
	{
		_stack = new Stack();
	}

	public GenXer( OutputStream out )
	{
		this();
		_out = new PrintWriter(out);
	}

	public GenXer( Writer writer )
	{
		this();
		_out = new PrintWriter(writer);
	}

	public void finalize()
	{
		close();
	}

	/**
	 * Flush the stream - generally there's no need to call this function.
	 */
	public void flush()
	{
		if(_out != null)
			_out.flush();
	}

	/**
	 * Closes all open elements, close the result stream.
	 */
	public void close()
	{
		// Open elements are closed while the writer is still usable. Calling close() again writes
		// nothing further.
		closeAll();
		flush();

		if(_out != null)
		{
			_out.close();
		}
	}

	/**
	 * Set the output stream for the GenXer to write to.
	 */
	public void setOutput(OutputStream out)
	{
		// Any elements still open are closed into the previous output before switching.
		close();
		_out = new PrintWriter(out);
	}

	public void setOutput( Writer out )
	{
		close();
		_out = new PrintWriter( out );
	}

	/**
	 * Sets the whitespace output style.
	 * @param newStyle one of INLINE_STYLE or NEWLINE_STYLE.
	 */
	public void setOutputStyle(int newStyle)
	{
		// Any value other than NEWLINE_STYLE selects inline style.
		_newline_style = (newStyle == NEWLINE_STYLE);
	}
	
	/**
	 * Dump the DOM structure out to the XML doc.
	 * @param doc Document.
	 */
	public void dump( Document doc )
	{
		dump((Node)doc);
		flush();
	}

	/**
	 * Dump the DOM structure out to the XML doc.
	 */
	public void dump( Node n )
	{
		output(n);

		// Dump each child.
		NodeList nl = n.getChildNodes();
		for(int i=0; i < nl.getLength(); i++)
		{
			dump(nl.item(i));
		}

		// Elements with children get a closing tag.
		try {
			// Childless elements were already closed by output(Element). Only elements with
			// children are closed here, after their children have been written.
			if((n instanceof Element)
				&& (n.getChildNodes().getLength() != 0) )
			{
				Element e = (Element)n;
				closeElement( e.getTagName() );
			}
		} catch (Exception e) {}
		flush();
	}

	/**
	 * Output XML source for a single node.
	 */
	public void output( Node n )
	{
		switch( n.getNodeType() )
		{
			case Node.ELEMENT_NODE:
				output((Element)n);
			break;
		  case Node.TEXT_NODE:
			  data(n.getNodeValue());
			break;
			case Node.DOCUMENT_NODE:
				out("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>");
			break;
			case Node.ATTRIBUTE_NODE:
			{
				Attr a = (Attr)n;
				// This must run while the element's start tag is open, which output(Element)
				// ensures by writing attributes straight after startTag.
				attribute( a.getName(), a.getNodeValue() );
			}
			break;
			case Node.PROCESSING_INSTRUCTION_NODE:
				_closeOpenStartTag();
				_output(
					"<?" + ((ProcessingInstruction)n).getTarget() + " "
					+ n.getNodeValue() + " ?>");
			break;
			case Node.COMMENT_NODE:
				_closeOpenStartTag();
				_output( "<!-- " + n.getNodeValue() + " -->" );
			break;
			case Node.CDATA_SECTION_NODE:
				data( n.getNodeValue() );
			break;
		}
	}

	/**
	 * Used for when parsing XML already.
	 * Output this node.
	 */
	public void output( Element e )
	{
		// Get the element.
		NamedNodeMap attrs = e.getAttributes();

		// Make the tag.
		startTag(e.getTagName(), (attrs.getLength() > 0) );
		for(int i=0; i < attrs.getLength(); i++)
		{
			output( attrs.item(i) );
		}

		// No children - close the element early.
		NodeList nl = e.getChildNodes();
		// Attributes are written before this point because they need the start tag still open.
		if(nl.getLength() == 0) closeElement();
	}

	public void startXdoc()
	{
		startDocument(XML_PREAMBLE);
	}

	/**
	 * Start output of document in XML format.
	 * Prints the given preamble on its own line.
	 */
	public void startDocument( String preamble )
	{
		_output( preamble );
	}

	/**
	 * Creates an element and indents in by indent string, for x number of indents.
	 */
	public void startElement( String tag )
	{
		// Start inner element.
		if( _currentElem != null )
		{
			// If it's already open, close the tag, start a newline.
			if( _currentElem.isOpen )
			{
				// The parent's start tag must be terminated before a child can be written inside
				// it.
				closeStartTag();
				_newLine();
			}

			// If !newlineStyle, then don't start a new line unless last had data.
			if( !_newline_style )
			{
				if( _currentElem.hasData )
					_newLine();
			}

			// This makes the parent's later close write "</tag>" on its own indented line instead
			// of "/>".
			_currentElem.hasChildren = true;

			// Push the currently open element on to the stack.
			_stack.push( _currentElem );
			// Children are indented one level deeper than their parent, and _pop() reverses this.
			_indentLevel++;
		}

		// Make the new element current.
		_currentElem = new XElem( tag );

		// Indent and make the start tag.  But don't
		// close it yet in case attributes are wanting to be added.
		_output("<" + _currentElem.name, _indentLevel, false);
	}

	public void startTag(String tag, boolean hasAttributes)
	{
		// The hasAttributes flag is not used; attributes are tracked as they are added.
		startElement(tag);
	}

	/**
	 * Close the start tag of the last opened element without a newline.
	 */
	public void closeStartTag()
	{
		closeStartTag( false );
	}

	/**
	 * Close the start tag of the last opened element, optionally adding a newline.
	 */
	public void closeStartTag( boolean newline )
	{
		// Already closed.
		if( !_currentElem.isOpen ) return;

		// Assumes an indented line has already been started,
		// or, if not indented line, then need to add the newline.
		_output(">", 0, newline);
		_currentElem.isOpen = false;
	}

	/**
	 * Close the start tag of the current element, if still open, with a newline
	 * so that a comment or processing instruction is written as its child.
	 */
	private void _closeOpenStartTag()
	{
		if( _currentElem != null && _currentElem.isOpen )
		{
			closeStartTag( true );
			// Once something is written inside the element, it must close with a closing tag, not
			// "/>".
			_currentElem.hasChildren = true;
		}
	}


	/**
	 * Close all open elements.
	 */
	public void closeAll()
	{
		while( _currentElem != null )
		{
			closeElement();
		}
	}


	/**
	 * Close the last open element.  Without data or children it is closed
	 * on the same line with "/&gt;", else with a closing tag.
	 */
	public void closeElement()
	{
		if( _currentElem != null )
		{
			// For !newlineStyle, need to check for children first.
			int indentLevel = (!_newline_style && !_currentElem.hasChildren) ? 0 : _indentLevel;

			// If no data, no children, close the same line
			if( !_currentElem.hasData  && !_currentElem.hasChildren )
			{
				out("/>");
			} else {
				_output("</" + _currentElem.name + ">", indentLevel, true);
			}
		}

		// Pop the new element.
		_currentElem = _pop();
	}


	/**
	 * Closes open elements up to and including the element with the given tag.
	 * Throws IllegalArgumentException if no such element is open.
	 */
	public void closeElement( String tag )
	{
		// Open element not found error.
		if( !_currentElem.name.equals(tag)
			&& (_stack.search( new XElem( tag )) <= 0 ))
		{
			throw new IllegalArgumentException(
				"Element \"" + tag + "\" not found.");
		} else {

			// Close other open elements until the element is found.
			while( !_currentElem.name.equals(tag) )
			{
				closeElement();
			}

			// Close the element with a closing tag - pass true to closeElement();
			closeElement( true );
		}
	}


	/**
	 * Close the last open element with a closing tag.  If useClosingTag is false,
	 * the current element is first closed by closeElement() and the next one
	 * is then closed with a closing tag.
	 */
	public void closeElement( boolean useClosingTag )
	{
		if( !useClosingTag )
		{
			closeElement();
		}

		// Close the starting tag.
		if( _currentElem.isOpen ) closeStartTag();
		int indent = _indentLevel;

		// Indent the last line unless set for inline style.
		if(!_newline_style)
		{
			// For no attributes and no children, just finish the line.
			if( !_currentElem.hasAttrs && !_currentElem.hasChildren) indent = 0;
		}

		// Write the closing tag.
		_output("</" + _currentElem.name + ">", indent, true);

		// Pop the new element.
		_currentElem = _pop();
	}


	/**
	 * Pops the top of the stack, returns null if empty.
	 */
	private XElem _pop()
	{
		if( !_stack.isEmpty() )
		{
			// The indent level only drops when there is a parent to return to, so it never goes
			// below 0 from popping.
			_indentLevel--;
			return (XElem)_stack.pop();
		}

		return null;
	}



	/**
	 * Replaces each &amp; that doesn't start an entity with &amp;amp;.
	 * \param text String to replace. Doesn't modify text.
	 * \return String with the ampersands replaced.
	 */
	public String swapAmps( String text )
	{
		if( text == null || text.length() == 0 || text.indexOf('&') < 0)
			return text;

		int cur = 0;
		StringBuffer buffer = new StringBuffer(text);

		do
		{
			char c = buffer.charAt(cur);

			// Ampersand rule example: "&nbsp;" stays as it is, while "a & b" and a trailing "&x"
			// become "&amp;". Only a ';' or a space ends the scan.
			if(c == '&')
				if( ampNeedsReplacing(buffer, cur) )
				{
					buffer = buffer.replace(cur, cur+1, "&amp;");
					// This skips the "amp;" just inserted, so it is never rescanned. For example,
					// in "a & b" the & at 2 is replaced, cur becomes 6 and then 7, which is the
					// space after "&amp;".
					cur += 4; // increase cur by 4 - diff btw '&amp;' and '&'.
				}

			cur++;
		} while(cur < buffer.length());

		return buffer.toString();
	}


	/**
	 * Returns true if the & at pos should be escaped with &amp;.
	 * Ampersands followed by a space, or running to the end of the text
	 * without a ';', are replaced.
	 * \param text Text to find the ampersand sequence - the ampersand at pos.
	 * \param pos Position in the text where there's an ampersand char.
	 * \ret true if the ampersand should be replaced.
	 */
	public boolean ampNeedsReplacing( StringBuffer text, int pos )
	{
		int textLen = text.length();
		// A lone '&' as the last character has nothing to end it, so it is always replaced.
		boolean replace = (pos+1 == textLen); // Nothing after the & - replace
		boolean dontReplace = false;

		// Find the next space or ';' after the &
		int chk = pos+1;

		while( chk < textLen && !replace && !dontReplace )
		{
			// Found a ; - it's an escape sequence.
			if( text.charAt(chk) == ';') {
				dontReplace = true;

			// Found a space or the end - replace
			} else if( text.charAt(chk) == ' '
				|| (chk+1) == textLen)
			{
				replace = true;
			}

			chk++;
		}

		return replace;
	}


	/**
	 * Escapes the data so that '&' are escaped only if they are stand along '&' (eg '& ' becomes '&amp; ')
	 * If an escape sequence ending with ';' is found, it's not escaped (eg. &gt; is unaffected)
	 * @param text Data String to escape.
	 * @return Data escaped as expected.
	 */
	public String escape( String text )
	{
		if( text == null ) return null;

		// Swap the Ampersands
		String rtnText = swapAmps( text );

		// Replace other less-than or greater than s.
		rtnText = rtnText.replaceAll( "<", "&lt;" );
		rtnText = rtnText.replaceAll( ">", "&gt;" );

		return rtnText;
	}


	/**
	 * Writes the data at the current indent level (ie, use this after
	 * startElement().
	 * If !_newline_style, then no newline is added, else it is.
	 */
	public void data( String data )
	{
		data( data, _newline_style );
	}


	/**
	 * Writes the data at the current indent level (ie, use this after
	 * startElement().
	 * Optional newLine arg.
	 */
	public void data( String data, boolean newline )
	{
		// Setting hasData makes closeElement() write a closing tag rather than "/>".
		_currentElem.hasData = true;

		if( _currentElem.isOpen ) closeStartTag(newline);

		// If newline style is displayed, indent to next child
		int indent = newline ? (_indentLevel+1) : 0;

		// Escape and write the data.
		data = escape(data);
		_output( data, indent, newline );
	}


	/**
	 * Add an attribute to the current element.
	 * Only allows adding attrs while the start tag is still open.
	 */
	public void attribute( String name, Object value )
	{
		// The indent is chosen before hasAttrs is set. The first attribute follows the tag after a
		// single space; later ones go on their own line one level deeper in newline style.
		String indent = _newline_style && _currentElem.hasAttrs
			? _indent(_indentLevel + 1)
			: " ";

		// Attributes are only valid while "<tag" is still unterminated.
		if( !_currentElem.isOpen )
			throw new RuntimeException("Current Element has been closed.");

		// Start a newline.
		if( _currentElem.hasAttrs && _newline_style )
		{
			_newLine();
		}

		_currentElem.hasAttrs = true;

		// Escape the value as data, and its quotes.
		String escaped = escape( String.valueOf( value ) ).replaceAll( "\"", "&quot;" );
		_output( name + "=\"" + escaped + "\"", indent, false );
	}


	/**
	 * Writes the string without an indent, followed by a newline.
	 */
	public void out( String str )
	{
		_output( str, "", true );
	}


	/**
	 * Output the String and an optional EOL at the indentLevel.
	 */
	private void _output( String str, int indent, boolean newLine )
	{
		_output( str, _indent(indent), newLine );
	}


	/**
	 * Output the String and an optional EOL after the indent String.
	 */
	private void _output( String str, String indent, boolean newLine )
	{
		String end = newLine ? "\n" : "";
		_out.print(indent + str + end);
		// Every write is flushed, so the output is complete up to the last call even without
		// close().
		_out.flush();
	}


	/**
	 * Output the String and an EOL at the indentLevel.
	 */
	private void _output( String str )
	{
		_output( str, _indentLevel, true );
	}


	public String getIndent()
	{
		return _indent( _indentLevel );
	}

	/**
	 * Returns the indent String for the passed amount.
	 */
	private String _indent(int amt)
	{
		StringBuffer indent = new StringBuffer();

		// With the default three-space indent string, a level of 2 gives six spaces.
		for(int i=0; i < amt; i++)
		{
			indent.append(_indent);
		}

		return indent.toString();
	}


	private void _newLine()
	{
		_out.println("");
	}


	public void setIndentStyle( String indent )
	{
		_indent = indent;
	}


	public void comment( String comment )
	{
		// The open start tag is terminated first so the comment is written inside the element. The
		// comment lines themselves are not indented.
		_closeOpenStartTag();
		_newLine();
		out( "<!--" );
		out( comment );
		out( "-->" );
	}


	/**
	 * Create a child on the line below the current and at the next indent level.
	 */
	public void child( String tag )
	{
		startElement( tag );
	}


	/**
	 * Create a sibling on the next line at the same indent level.
	 */
	public void sibling( String tag )
	{
		// Closing the current element first puts the new one at the same indent level under the
		// same parent.
		closeElement();
		startElement( tag );
	}


	/**
	 * Creates a complete element - will close most nested elements in order
	 * and leaves the currently open at the same indent level. Equal to:
	 * <pre>
	 *   xer.startElement(tag);
	 *   xer.data( value );
	 *   xer.closeElement( tag );
	 * </pre>
	 */
	public void element( String tag, Object value )
	{
		startElement(tag);
		data( String.valueOf( value) );
		// Closing by tag forces a closing tag, since the element has data.
		closeElement( tag );
	}


	public static void main( String[] args )
	{
		try {
			String filename = "testdata.xml";
			if(args.length > 0) filename = args[0];

			GenXer xer = new GenXer( System.out );
			xer.setOutputStyle(GenXer.INLINE_STYLE);
			DOMParser parser = new DOMParser();
			parser.parse( filename );
			xer.dump( parser.getDocument() );
			xer.close();

		} catch (Exception ex) { ex.printStackTrace(); }
	}

}
