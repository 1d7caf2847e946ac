/*
 * Keeps HTTP cookies in an Apache BasicCookieStore and mirrors them to a file in the app's data
 * directory so they outlive the process. The constructor loads the file, then drops cookies
 * already expired at that moment, and each later addCookie rewrites the whole file. Each cookie is
 * stored as a record of primitive fields that WriteCookies writes and ReadCookies reads in the
 * same order, so a change to one must be matched in the other.
 */
package com.melririx.rogue;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

//=====================================================================================================================
public class RogueCookieStore extends BasicCookieStore
//=====================================================================================================================
{
	String m_strCookiePath;

//---------------------------------------------------------------------------------------------------------------------

	public RogueCookieStore()
	{
		// The Data folder under dataDir must already exist for the file to be written.
		m_strCookiePath = String.format("%s/Data/Cookies.txt", RogueActivity.activity.getApplicationInfo().dataDir);
		RogueActivity.Log_d("[RogueCookieStore] m_strCookiePath: %s", m_strCookiePath);
		ReadCookies();
		clearExpired(new Date());
	}

//---------------------------------------------------------------------------------------------------------------------

	private void 	ReadCookies()
	{
		FileInputStream	fis = null;
		ObjectInputStream ois;
		String 			strName;
		String 			strValue;
		String 			strComment;
		Date 			expiryDate;
		String 			strDomain;
		String 			strPath;
		Boolean 		bSecure;
		int 			nVersion;

		try
		{
			try
			{
				fis = new FileInputStream(m_strCookiePath);
				ois = new ObjectInputStream(fis);
			}
			catch(FileNotFoundException e)
			{
				// A missing file means no saved cookies, so the store starts empty.
				return;
			}
			catch (StreamCorruptedException e)
			{
				// A file whose stream header can't be read is logged and ignored; the finally
				// block still closes fis.
				RogueActivity.Log_e(e, "StreamCorruptedException");
				return;
			}
			catch (IOException e)
			{
				RogueActivity.Log_e(e, "IOException");
				return;
			}

			try
			{
				// Records are read until the end of the stream ends the loop.
				while(true)
				{
					// Field order must match WriteCookies: name, value, comment, expiry millis,
					// domain, path, secure flag, version. A truncated last record is discarded
					// while earlier ones stay.
					strName = ois.readUTF();
					strValue = ois.readUTF();
					strComment = ois.readUTF();
					expiryDate = new Date(ois.readLong());
					strDomain = ois.readUTF();
					strPath = ois.readUTF();
					bSecure = ois.readBoolean();
					nVersion = ois.readInt();

					BasicClientCookie cookie = new BasicClientCookie(strName, strValue);
					cookie.setComment(strComment);
					cookie.setDomain(strDomain);
					cookie.setExpiryDate(expiryDate);
					cookie.setPath(strPath);
					cookie.setSecure(bSecure);
					cookie.setVersion(nVersion);
					// super.addCookie is used because this class's addCookie would rewrite the
					// file once per record while it is still being read.
					super.addCookie(cookie);
				}
			}
			catch (IOException e)
			{
			}
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				} catch (IOException e1) {
				}
			}
		}
	}

//---------------------------------------------------------------------------------------------------------------------

	private void 	WriteCookies()
	{
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;

		try
		{
			// Opened without append, so each call truncates the file and writes every cookie
			// again.
			fos = new FileOutputStream(m_strCookiePath, Boolean.FALSE);
			oos = new ObjectOutputStream(fos);
			List<Cookie> cookies = getCookies();
			Iterator<Cookie> iter = cookies.iterator();
			while(iter.hasNext())
			{
				Cookie cookie = iter.next();
				// Null text fields are saved as empty strings, since writeUTF can't take null, and
				// they come back as empty rather than null.
				oos.writeUTF(cookie.getName() != null ? cookie.getName() : "");
				oos.writeUTF(cookie.getValue() != null ? cookie.getValue() : "");
				oos.writeUTF(cookie.getComment() != null ? cookie.getComment() : "");
				if(cookie.getExpiryDate() != null)
				{
					oos.writeLong(cookie.getExpiryDate().getTime());
				}
				else
				{
					// A cookie without expiry is saved as 0, which loads back as the epoch, so
					// clearExpired in the next constructor removes it.
					oos.writeLong(0L);
				}
				oos.writeUTF(cookie.getDomain() != null ? cookie.getDomain() : "");
				oos.writeUTF(cookie.getPath() != null ? cookie.getPath() : "");
				oos.writeBoolean(cookie.isSecure());
				oos.writeInt(cookie.getVersion());
			}
			oos.close();
		}
		catch (IOException e)
		{
			// A failed write is only logged; the cookie stays in memory.
			RogueActivity.Log_e(e, "IOException");
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				} catch (IOException e1) {
				}
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Interface.
	////////////////////////////////////////////////////////////////////////////////////////////////

//---------------------------------------------------------------------------------------------------------------------

	@Override
	public synchronized void addCookie(Cookie cookie)
	{
		super.addCookie(cookie);
		// The whole store is rewritten on each single add, under the same lock.
		WriteCookies();
	}

//---------------------------------------------------------------------------------------------------------------------

	@Override
	public synchronized void addCookies(Cookie[] cookies)
	{
		// Passes the array to the base store, with no write of its own here.
		super.addCookies(cookies);
	}

}
