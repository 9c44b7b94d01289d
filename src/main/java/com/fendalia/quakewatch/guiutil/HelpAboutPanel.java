package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.client.gui.QWClientMapBean;
import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWClientLauncher;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.FileUtils;
import com.fendalia.util.StringConstants;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.FocusUtils;
import com.fendalia.util.gui.IstiSmallLogo;
import com.fendalia.util.gui.LaunchBrowserButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.slf4j.Logger;

/**
 * Fills a panel with the "Help About" information and keeps the
 * memory information up to date.
 */
public class HelpAboutPanel implements QWConstants, StringConstants
{

	/**
	 * Prefixes that mark plain text as a link. updateLink tests them in this order at each
	 * position.
	 */
	private static final Logger logger = LoggerFactory.getLogger(HelpAboutPanel.class);

	private static final Color HELP_BACKGROUND = Color.white;
	
	private static final String LINK_FILE_TEXT = "file://";
	private static final String LINK_HTTP_TEXT = "http://";
	private static final String LINK_HTTPS_TEXT = "https://";
	private static final String[] LINK_TEXT_ARRAY =
	{ LINK_FILE_TEXT, LINK_HTTP_TEXT, LINK_HTTPS_TEXT };

	/**
	 * Find the end index of a string with HTML link text.
	 * 
	 * @param sb the string buffer with the HTML link text
	 * @param index index in the buffer to start searching from
	 * @return the index to the end of the HTML link text
	 */
	private static int endIndex(StringBuilder sb, int index)
	{
		
		int end1 = sb.indexOf(" ", index);
		int end2 = sb.indexOf("<", index);
		
		if (end1 != -1 && (end2 == -1 || end1 < end2))
		{
			return end1;
		}
		else if (end2 != -1)
		{
			return end2;
		}
		
		return sb.length();
	}

	/**
	 * Create a link from a file name
	 * 
	 * @param file the file
	 * @return the new link
	 */
	private static String getHref(File file)
	{
		// The visible path is wrapped at 45 characters, but the href is built from the unwrapped
		// file URI.
		return getHref(file, wordWrap(file.toString()));
	} // getHref

	/**
	 * Create a link from a file name
	 * 
	 * @param file the file
	 * @param value the display value
	 * @return the new link
	 */
	private static String getHref(File file, String value)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<a href='");
		sb.append(file.toURI());
		sb.append("'>");
		sb.append(value);
		sb.append("</a>");
		
		return sb.toString();
	} // getHref

	/**
	 * Does the HTML text match
	 * 
	 * @param sb the string buffer with the HTML text
	 * @param index the index in the buffer
	 * @param ref the reference text
	 * @return true if the reference text match
	 */
	private static boolean matches(StringBuilder sb, int index,
			CharSequence ref)
	{
		return matches(sb, index, ref, ref.length());
	} // matches

	/**
	 * Does the HTML text match the first characters of the reference text.
	 * 
	 * @param sb the string buffer with the HTML text
	 * @param index the index in the buffer
	 * @param ref the reference text
	 * @param matchLength number of characters to compare
	 * @return true if the reference text match
	 */
	private static boolean matches(StringBuilder sb, int index,
			CharSequence ref, int matchLength)
	{
		if(index + matchLength >= sb.length())
		{
			return false;
		}
		
		for(int j=0;j<matchLength;j++)
		{
			if(sb.charAt(index) != ref.charAt(j))
			{
				return false;
			}
			index++;
		}
		
		return true;
	}

	/**
	 * Check if the text should be linked. If so, add the link to the buffer at
	 * index.
	 * 
	 * @param sb the string buffer
	 * @param index the index in the buffer to check for a fragment that could
	 *            be a link.
	 * @return the index after the added link, or -1 if not linked
	 */
	private static int updateLink(StringBuilder sb, int index)
	{

		// Text already inside an anchor is not linked again. The result is the index of "</a>",
		// searched from just past the 7 characters of "<a href". With no "</a>" after it, -1 comes
		// back and scanning goes on one character at a time.
		if(matches(sb, index, "<a href"))
		{
			int end = sb.indexOf("</a>", index + 7);
			return end;
		}

		for(String linkText : LINK_TEXT_ARRAY)
		{
			if(matches(sb, index, linkText))
			{
				int end = endIndex(sb, index);
				linkText = sb.substring(index, end);
				String endText = sb.substring(end);
				sb.setLength(index);

				sb.append("<a href='");
				sb.append(linkText);
				sb.append("'>");

				if(linkText.startsWith(LINK_FILE_TEXT))
				{
					linkText = linkText.substring(LINK_FILE_TEXT.length());
				}

				linkText = wordWrap(linkText);

				sb.append(linkText);
				sb.append("</a>");

				// This points at the first character after "</a>", which is the space or '<' that
				// ended the link, or the buffer end.
				end = sb.length();

				if(!endText.isEmpty())
				{
					sb.append(endText);
				}

				return end;
			}
		}

		return -1;
	}

	/**
	 * Do word wrapping for the item using HTML line breaks.
	 * 
	 * @param item the item
	 * @return the wrapped item
	 */
	private static String wordWrap(String item)
	{
		// Wraps at 45 characters, using "<br>" as the break.
		return UtilFns.softWordWrapString(item, 45,
				(String) null, "<br>");
	} // wordWrap

	/**
	 * Scratch buffer shared by the constructor and update(). Each use leaves it empty afterwards.
	 */
	final private StringBuilder sb = new StringBuilder();
	
	final private JTextField memoryText;

                            // constructor
  /**
   * Creates the help about panel.
   *
   * @param clientObj the QWClient object for this instance
   * @param p the panel to fill
   */
  protected HelpAboutPanel(final QWClient clientObj,
		  JPanel p)
  {

    p.setBackground(HELP_BACKGROUND);

    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

    p.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

    final JLabel revLabelObj = new JLabel(clientObj.getRevisionString());
    revLabelObj.setAlignmentX(Component.CENTER_ALIGNMENT);
    revLabelObj.setBackground(HELP_BACKGROUND);
    revLabelObj.setFont(new Font("Serif", Font.BOLD, 28));
    p.add(revLabelObj);

    final JButton istiButton = LaunchBrowserButton.createButton(
        "Developed by Example Systems",
        new ImageIcon(IstiSmallLogo.dataArray),
        clientObj.launchBrowserObj, "http://www.developer.example");
    istiButton.setAlignmentX(Component.CENTER_ALIGNMENT);
    istiButton.setFont(new Font("Serif", Font.BOLD, 26));
    istiButton.setBackground(HELP_BACKGROUND);
    FocusUtils.setComponentFocusDisabled(istiButton);
    p.add(istiButton);

    final JLabel forLabelObj = new JLabel("for");
    forLabelObj.setBackground(HELP_BACKGROUND);
    forLabelObj.setFont(new Font("Dialog", Font.BOLD, 14));
    p.add(forLabelObj);

    final URL urlObj = FileUtils.fileMultiOpenInputURL(
        QWClient.CISN_GRAPHIC_FNAME);
    // The CISN button is added only when its graphic can be opened.
    if(urlObj != null)
    {
      final String cisnLinkstr = clientObj.cfgObj.cisnLinkstrProp.
          stringValue();
      final JButton cisnButton = LaunchBrowserButton.createButton(
          "the California Integrated "+
          "Seismic Network",
          ((urlObj!=null)?new ImageIcon(urlObj):null), clientObj.launchBrowserObj,
          cisnLinkstr);
      cisnButton.setAlignmentX(Component.CENTER_ALIGNMENT);
      cisnButton.setVerticalTextPosition(SwingConstants.BOTTOM);
      cisnButton.setHorizontalTextPosition(SwingConstants.CENTER);
      cisnButton.setFont(new Font("Serif", Font.BOLD, 20));
      cisnButton.setBackground(HELP_BACKGROUND);
      FocusUtils.setComponentFocusDisabled(cisnButton);
      p.add(cisnButton);
    }

    String s = QWClientMapBean.getCopyrightMessage();

    if(s != null)
    {
    	sb.append("<br>Mapping Engine: ");
    	sb.append(s);
    }
    
    sb.append("<br>Libraries:  JDOM, http://www.jdom.org" );
    
    sb.append("<br><br>Using Java ");
    sb.append(clientObj.javaVersionString);
    sb.append(" on ");
    sb.append(UtilFns.getOsName());
    
    s = System.getProperty("java.home");

    // The Java home directory is shown as a file link. Clicking it goes through showURL.
    if(s != null && !s.isEmpty())
    {
		sb.append("<br>");
		sb.append("java.home");
		sb.append(": ");

		s = getHref(new File(s));
		sb.append(s);
    }
    
    UtilFns.getTrustStoreType(sb, null, "<br>trustStoreType: ");
	     
    s = QWClientLauncher.getBaseWriteDirStr();
    
    // A null or blank write directory falls back to the program run directory.
    if(s == null || s.trim().length() <= 0)
    {
    	s = QWClientLauncher.getProgramRunDirStr();
    }

    if(s != null && !s.isEmpty())
    {
		sb.append("<br><br>WorkDir: ");

		s = getHref(new File(s));
		sb.append(s);
    }
    
    // changeFlag records whether any line break was removed or any anchor was found. Only then is
    // the text wrapped as centered HTML.
    boolean changeFlag = false;
    boolean newlineFlag = false;
    boolean skipFlag = false;
    int end;
    
    // replace line breaks with HTML breaks and turn link text into links
    for(int i=0;i<sb.length();)
    {
    	char ch = sb.charAt(i);

    	switch(ch)
    	{
    	case '\r':
    	case '\n':
    		// A run of line breaks, plus any whitespace after it, collapses into one "<br>" before
    		// the next visible character. A run at the very end is dropped with no break.
    		if(!newlineFlag)
    		{
    			if(!changeFlag)
    			{
    				changeFlag = true;
    			}
    			newlineFlag = true;
    		}
    		
    		skipFlag = true;
    		break;
    		
    	default:
    		if(Character.isWhitespace(ch) && newlineFlag)
    		{
    			skipFlag = true;
    		}
    		else
    		{
    			if(newlineFlag)
    			{
            		// After the insert, i points at the new "<br>". It holds no link prefix, so
            		// scanning carries on normally.
            		sb.insert(i, "<br>");
            		newlineFlag = false;
    			}
    		}
    		break;
    	}
    	
    	if(skipFlag)
    	{
            if (!changeFlag)
            {
                changeFlag = true;
            }
        	skipFlag = false;
    		// Deleting shifts the next character into position i, so i is not advanced.
    		sb.deleteCharAt(i);
    		continue;
    	}
        
        end = updateLink(sb, i);
        
        if(end != -1)
        {
        	// end is the '<' of "</a>" or the character that ended a new link. The i++ below steps
        	// over it.
        	i = end;
            if (!changeFlag)
            {
                changeFlag = true;
            }
        }
        
        i++;  	
    }

    if(changeFlag)
    {
		sb.insert(0, "<html><div align='center'>");
	    sb.append("</div></html>");
    }
    
    s = sb.toString();
    sb.setLength(0);

    final JTextPane textPane = new JTextPane();
    textPane.setContentType("text/html");
    textPane.setEditable(false);
    textPane.setText(s);
    textPane.setAlignmentX(Component.CENTER_ALIGNMENT);

    textPane.addHyperlinkListener(new HyperlinkListener()
    {
      @Override
	public void hyperlinkUpdate(HyperlinkEvent e)
      {
        // Only clicks open a URL. Hover enter and exit events are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
          clientObj.showURL(e.getURL());
        }
      } // hyperlinkUpdate
    });

    p.add(textPane);
    
    memoryText = new JTextField();
    memoryText.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
    memoryText.setOpaque(false);
    memoryText.setEditable(false);
    memoryText.setAlignmentX(Component.CENTER_ALIGNMENT);
    p.add(memoryText);

  } // end HelpAboutPanel constructor

  /**
   * Update the component with new values
   */
  public void update()
  {
	  // Cleared before use and again after, so the buffer holds nothing between calls.
	  sb.setLength(0);

	  QWUtils.getMemoryInfo(sb);

	  final String s = sb.toString();
	  sb.setLength(0);

	  memoryText.setText(s);

	  logger.info(s);
  }

} // end of HelpAboutPanel
