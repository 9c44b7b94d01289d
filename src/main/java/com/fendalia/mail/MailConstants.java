package com.fendalia.mail;

/**
 * Interface MailConstants marks the classes of the mail package's users.
 */
public interface MailConstants
{
}
