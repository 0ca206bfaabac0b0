/*
 * Holds one process-wide SMTP and contacts configuration and sends mail with it through JavaMail.
 * Every public send overload fills in nulls and ends in the eight-argument send. That method
 * builds a session from cached properties, sets addresses, adds a body part and any attachments,
 * then hands the message to an SMTP transport with all recipients. Host, user and password setters
 * drop the cached properties so the next send rebuilds them. The contacts settings name a table
 * data set and its columns, read afresh on each call to build name-to-address lookups; readXML and
 * writeXML persist every field.
 */
package com.fr.base;

import com.fr.data.core.DataUtils;
import com.fr.data.impl.NameTableData;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

@SuppressWarnings("unchecked")
public class EmailManager implements XMLable {
	
	private String mailHost = null;
	private String user = null;
	private String password = null;
	
	private String fromEmailAddress = null;
	
	//与通讯录有关的对象。
	private String contactsTableDataName = null;//通讯录表名。
	private String contactsNameCol = null; //名字的字段
	private String contactsAddressCol = null; //地址的字段
	private String contactsFullNameCol = null; //全称的字段（包括部门名 单位名 组名 等），如果没有配置 就用名字显示
	
	/**
	 * Cache built by asMailProperties; it is transient, so it is not part of a serialized form,
	 * and it is null until the first send.
	 */
	private transient Properties mailProperties;
	/**
	 * Created when the class loads; getInstance returns this same object every time, so all
	 * callers share and change one configuration.
	 */
	private static EmailManager emailManager=new EmailManager();
	
	public static EmailManager getInstance(){
		return emailManager;
	}
	
	public String getMailHost(){
		return mailHost;
	}
	
	public void setMailHost(String mailHost){
		this.mailHost = mailHost;
		// Clearing the cache makes the next send rebuild host, port and credentials; the address
		// and contacts setters leave it alone because those values are not stored in it.
		this.mailProperties = null;
	}

	public String getUser(){
		return user;
	}
	public void setUser(String user){
		this.user = user;
		this.mailProperties = null;
	}

	public String getPassword(){
		return password;
	}
	
	public void setPassword(String password){
		this.password=password;
		this.mailProperties = null;
	}

	

	public String getFromEmailAddress() {
		return fromEmailAddress;
	}

	public void setFromEmailAddress(String fromEmailAddress) {
		this.fromEmailAddress = fromEmailAddress;
	}

	public String getContactsTableDataName() {
		return contactsTableDataName;
	}

	public void setContactsTableDataName(String contactsTableDataName) {
		this.contactsTableDataName = contactsTableDataName;
	}

	public String getContactsNameCol() {
		return contactsNameCol;
	}

	public void setContactsNameCol(String contactsNameCol) {
		this.contactsNameCol = contactsNameCol;
	}

	public String getContactsAddressCol() {
		return contactsAddressCol;
	}

	public void setContactsAddressCol(String contactsAddressCol) {
		this.contactsAddressCol = contactsAddressCol;
	}

	/**
	 * Only host, user and password are checked; a blank sender address is allowed because
	 * checkValidate supplies a fallback.
	 */
	public boolean isEmailConfigValid(){
		return StringUtils.isNotBlank(mailHost) &&
			StringUtils.isNotBlank(user) && StringUtils.isNotBlank(password);
	}
	
	public void sendTestMail(String to) throws MessagingException{
		send(to,"Email Test",Inter.getLocText("ReportServerP-Congratulation_Email_Test_Success"));
	}
	
	/**
	 * 向单一邮箱发送简单邮件
	 * 
	 * @param to 收件人电子邮箱地址
	 * @param subject 邮件主题
	 * @param content 邮箱内容
	 * @throws MessagingException 
	 */
	public void send(String to,String subject,String content) throws MessagingException{
		send(to, null, null, subject, content, null);
	}

	/**
	 * 向单一邮箱发送文本邮件，
	 * 
	 * @param to 收件人电子邮箱地址
	 * @param subject 邮件主题
	 * @param content 邮箱内容
	 * @param contentType 邮件内容类型(常用为text/html())
	 * @throws MessagingException 
	 */
	public void send(String to, String subject, String content, String contentType)
			throws MessagingException {
		send(to, null, null, null, subject, content, null, contentType);
	}
	
	/**
	 * 发送EMail
	 */
	public void send(String to, String cc, String bcc, String subject,
			String content, Object attach) throws MessagingException {
		send(to, cc, bcc, null, subject, content, attach, null);
	}

	/**
	 * 发送EMail(发送人可不同于通过EmailManager设置的发送人)
	 */	
	public void send(String to, String cc, String bcc, String from, String subject,
			String content, Object attach) throws MessagingException {
		send(to, cc, bcc, from, subject, content, attach, null);
	}
	
	/**
	 * Each of to, cc and bcc may be a comma-separated list parsed by InternetAddress.parse, and is
	 * set only when not blank, so a blank field leaves that recipient type empty. The sender falls
	 * back from the argument to fromEmailAddress and then to a localized text, which must parse as
	 * an address or the InternetAddress constructor throws AddressException.
	 */
	private void checkValidate (Message message, String to, String cc, String bcc, String from,
			String subject, String content, String contentType) throws AddressException, MessagingException{
		if(StringUtils.isNotBlank(to)){
			message.setRecipients(Message.RecipientType.TO , InternetAddress.parse(to));
		}
		
		if(StringUtils.isNotBlank(cc)){
			message.setRecipients(Message.RecipientType.CC , InternetAddress.parse(cc));
		}
		
		if(StringUtils.isNotBlank(bcc)){
			message.setRecipients(Message.RecipientType.BCC , InternetAddress.parse(bcc));
		}
		
		if(StringUtils.isBlank(from)){
			from = fromEmailAddress;
			if(StringUtils.isBlank(from)){
				from = Inter.getLocText("HTML-Report_Mail_Server");
			}
		}
		message.setFrom(new InternetAddress(from));		
	}
	
	/**
	 * Only File, File[] and String[] are handled; anything else, null included, adds nothing. A
	 * single File is skipped when it does not exist, while array entries are added without that
	 * check.
	 */
	private void dealWithAttach (Object attach, Multipart multipart) throws MessagingException{
		if(attach instanceof File){
			File attchMent = (File)attach;
			if (attchMent != null && attchMent.exists()) {
				MimeBodyPart mbpAttchment = new MimeBodyPart();
				FileDataSource fileds = new FileDataSource(attchMent);
				mbpAttchment.setDataHandler(new DataHandler(fileds));
				mbpAttchment.setFileName(attchMent.getName());
				multipart.addBodyPart(mbpAttchment);
			}
		}else if(attach instanceof File[]){
			File[] attchMents = (File[])attach;
			for (int i = 0; i < attchMents.length; i++) {
				MimeBodyPart mbpAttchment = new MimeBodyPart();
				FileDataSource fileds = new FileDataSource(attchMents[i]);
				mbpAttchment.setDataHandler(new DataHandler(fileds));
				try {
					// Array file names are MIME-encoded so non-ASCII names survive in headers; if
					// encoding fails the error is logged and the part is still added, without a
					// file name.
					mbpAttchment.setFileName(MimeUtility
							.encodeText(attchMents[i].getName()));
				} catch (UnsupportedEncodingException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
				multipart.addBodyPart(mbpAttchment);
			}
		} else if (attach instanceof String[]){
			String[] attchMentStrs = (String[])attach;
			for (int i = 0; i < attchMentStrs.length; i++) {
				MimeBodyPart mbpAttchment = new MimeBodyPart();
				FileDataSource fileds = new FileDataSource(attchMentStrs[i]);
				mbpAttchment.setDataHandler(new DataHandler(fileds));
				// The path string itself becomes the attachment name, so a path such as dir/a.pdf
				// is shown with its folders.
				mbpAttchment.setFileName(attchMentStrs[i]);
				multipart.addBodyPart(mbpAttchment);
			}
		}
	}

	/**
	 * 发送复杂主题邮件
	 * 
	 * @param to 收件人电子邮箱地址
	 * @param subject 邮件主题
	 * @param content 邮箱内容
	 * @param attach 附件，如果无，可以为null；内容可以是java.io.File对象、File数组或文件路径数组（String[]）
	 * @param contentType 邮件内容类型(常用为text/html())
	 * @throws MessagingException 
	 */
	public void send(String to, String cc, String bcc, String from, String subject,
			String content, Object attach, String contentType) throws MessagingException {
		// Properties come from the cache, and the authenticator receives the same user and
		// password that were stored in them.
		Properties props = asMailProperties();

		Session session = Session.getInstance(props,
				new MailAuthenticator(props.getProperty("mail.user"),
						props.getProperty("mail.password")));
		Message message = new MimeMessage(session);

		checkValidate(message, to, cc, bcc, from, subject, content, contentType);
		
		MimeBodyPart mbpContext = new MimeBodyPart();
		// Without a content type, setText sends plain text; otherwise a type such as text/html is
		// passed straight to setContent.
		if(contentType == null){
			mbpContext.setText(content);
		}else{
			mbpContext.setContent(content, contentType);
		}		
		
		Multipart mp = new MimeMultipart();

		mp.addBodyPart(mbpContext);

		message.setSubject(subject);
		message.setContent(mp);
		message.setSentDate(new Date());
		
		// The multipart was already set as the message content, so parts added to it here still
		// end up in the message; saveChanges comes after so the MIME headers match the final set
		// of parts.
		dealWithAttach(attach, mp);
		
		message.saveChanges();
		
		Transport transport = session.getTransport("smtp");
		// Calling connect() with no arguments takes host and port from the session properties.
		transport.connect();
		Address[] tos = message.getRecipients(Message.RecipientType.TO);
		if (tos == null) {
			tos = new Address[0];
		}
		Address[] ccs = message.getRecipients(Message.RecipientType.CC);
		if (ccs == null) {
			ccs = new Address[0];
		}
		Address[] bccs = message.getRecipients(Message.RecipientType.BCC);
		if (bccs == null) {
			bccs = new Address[0];
		}
		// Null recipient arrays were replaced by empty ones so the lengths add up. For example,
		// two To, one Cc and no Bcc give a three-slot array with To at 0-1 and Cc at 2. Passing
		// this list explicitly is what lets Bcc addresses receive the mail.
		Address[] allRecips = new Address[tos.length + ccs.length + bccs.length];
		System.arraycopy(tos, 0, allRecips, 0, tos.length);
		System.arraycopy(ccs, 0, allRecips, tos.length, ccs.length);
		System.arraycopy(bccs, 0, allRecips, tos.length + ccs.length, bccs.length);
		transport.sendMessage(message, allRecips);
		transport.close();
	}
	
	private Properties asMailProperties(){
        // Built from the fields at first use, and again after host, user or password are set.
        if (mailProperties == null){
            mailProperties = new Properties();
            // For example, "mailhost:587" gives host "mailhost" and port "587", while "mailhost"
            // alone gives port 25; lastIndexOf uses the final colon.
            int colon = mailHost == null ? -1 : mailHost.lastIndexOf(':');// "host:port" names a port other than 25
            mailProperties.put("mail.smtp.host", colon < 0 ? mailHost : mailHost.substring(0, colon));
            mailProperties.put("mail.smtp.port", colon < 0 ? "25" : mailHost.substring(colon + 1));
            mailProperties.put("mail.transport.protocol", "smtp");
            mailProperties.put("mail.smtp.starttls.enable", "true");
            mailProperties.put("mail.smtp.auth", "true");
            // Properties is a Hashtable and rejects null values, so a null host, user or password
            // fails here with NullPointerException; isEmailConfigValid reports whether all three
            // are set.
            mailProperties.put("mail.user", user);
            mailProperties.put("mail.password", password);
        }
        
        return mailProperties;
	}
		
	
	/**
	 * 转换为json。
	 * @return JSONObject
	 * @throws JSONException JSON异常
	 */
	public JSONObject createJSON() throws JSONException{
		// org.json's put with a null value removes the key, so unset fields are left out of the
		// object rather than written as null.
		JSONObject jo = new JSONObject();
		jo.put("serverName", mailHost);
		jo.put("fromAddress", fromEmailAddress);
		jo.put("userName", user);
		jo.put("passWord", password);
		jo.put("contactsTableDataName", contactsTableDataName);
		jo.put("contactsNameCol", contactsNameCol);
		jo.put("contactsAddressCol", contactsAddressCol);
		jo.put("contactsFullNameCol", contactsFullNameCol);
		return jo;
	}
	
	/**
	 * Maps each contact name to its address by reading the name and address columns row by row. A
	 * null cell becomes an empty string, and a later row with the same name replaces the earlier
	 * one. Any failure is logged and the map filled so far is returned; a blank table name gives
	 * an empty map without touching data.
	 */
	public Map getContactsMap(){
		Map map = new HashMap();
		if(StringUtils.isBlank(getContactsTableDataName())){
			return map;
		}

		try {
			TableData tableData = new NameTableData(this.getContactsTableDataName());
			DataModel dm = tableData==null ? null : tableData.createDataModel(null);
			
			int[] indexAry = DataUtils.getColumnIndics(dm, new String[]{getContactsNameCol(), getContactsAddressCol()});
			int rowCount = dm.getRowCount();
			for(int i = 0; i < rowCount; i++){
				JSONObject jo = new JSONObject();
				String text = "";
				String value = "";
				if(dm.getValueAt(i, indexAry[0])!=null){
					text = dm.getValueAt(i, indexAry[0]).toString();
				}
				if(dm.getValueAt(i, indexAry[1])!=null){
					value = dm.getValueAt(i, indexAry[1]).toString();
				}				
				map.put(text, value);
			}
			try{
				// Release is tried on its own so that a failure there is only logged and the built
				// map is kept.
				dm.release();
			}catch(Exception e){
				FRContext.getLogger().error(e.getMessage(), e);
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}	
		return map;
	}
	
	public String getAddress(String name){
		Map map = getContactsMap();
		// Rebuilds the whole map from the data set on each call; for an unknown name
		// String.valueOf turns the null into the text "null".
		return String.valueOf(map.get(name));
	}
	
	

	/**
	 * Builds a JSON array of {text, value} objects, one per row. Text comes from the full-name
	 * column, or from the name column when no full-name column is set or the cell is blank, and
	 * value is the address. Any failure, including reading the data, is rethrown as a localized
	 * connection-failed message without the original cause.
	 */
	public JSONArray getContactsFromTD() throws Exception {
		JSONArray jsonAry = new JSONArray();
		if (StringUtils.isBlank(this.getContactsTableDataName())) {
			return jsonAry;
		} else {
			try {
				TableData tableData = new NameTableData(this
						.getContactsTableDataName());
				DataModel dm = tableData == null ? null : tableData
						.createDataModel(null);
				
				String fullName = getContactsFullNameCol();
				if(StringUtils.isBlank(fullName)){
					fullName = getContactsNameCol();
				}
				int[] indexAry = DataUtils.getColumnIndics(dm, new String[] { fullName,
						getContactsAddressCol() });
				
				int nameIndex = DataUtils.getColumnIndexByName(dm, getContactsNameCol());
				int rowCount = dm.getRowCount();
				for (int i = 0; i < rowCount; i++) {
					JSONObject jo = new JSONObject();
					String text = "";
					String value = "";
					if (dm.getValueAt(i, indexAry[0]) != null) {
						text = dm.getValueAt(i, indexAry[0]).toString();
					}
					if(StringUtils.isBlank(text)){
						if (dm.getValueAt(i, nameIndex) != null) {
							text = dm.getValueAt(i, nameIndex).toString();
						}
					}
					
					
					if (dm.getValueAt(i, indexAry[1]) != null) {
						value = dm.getValueAt(i, indexAry[1]).toString();
					}
					
					
					jo.put("text", text);
					jo.put("value", value);
					jsonAry.put(jo);
				}
				try {
					dm.release();
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			} catch (Exception e) {
				throw new Exception(Inter.getLocText(new String[] { "Database",
						"Datasource-Connection_failed" })
						+ "!");
			}
		}
		return jsonAry;
	}
	
	/**
	 * 写出xml
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("EmailManager");
		// The password is written through CodeUtils.passwordEncode and readXML reverses it with
		// passwordDecode, so the two must stay paired.
		writer.attr("mailHost", this.getMailHost())
		.attr("password", CodeUtils.passwordEncode(this.getPassword()))
		.attr("user", this.getUser())
		.attr("fromEmailAddress", this.getFromEmailAddress())
		.attr("contactsTableDataName",this.getContactsTableDataName())
		.attr("contactsNameCol", this.getContactsNameCol())
		.attr("contactsAddressCol", this.getContactsAddressCol())
		.attr("contactsFullNameCol", this.getContactsFullNameCol());
		writer.end();
	}

	/**
	 * 读入xml
	 */
	public void readXML(XMLableReader reader) {
		// An attribute absent from the XML leaves its field unchanged; going through the host,
		// password and user setters also clears the cached mail properties.
		if (reader.isAttr()) {
			String mail_host = reader.getAttrAsString("mailHost", null);
            if (mail_host != null) {
                this.setMailHost(mail_host);
            }
            
            String from_Address = reader.getAttrAsString("fromEmailAddress", null);
            if(from_Address!=null){
            	this.setFromEmailAddress(from_Address);
            }
            
            String pwd = reader.getAttrAsString("password", null);
            if (pwd != null) {
                this.setPassword(CodeUtils.passwordDecode(pwd));
            }

            String user = reader.getAttrAsString("user", null);
            if (user != null) {
                this.setUser(user);
            }
            
            String contactsTableDataName = reader.getAttrAsString("contactsTableDataName", null);
            if(contactsTableDataName!=null){
            	this.setContactsTableDataName(contactsTableDataName);
            }

            String contactsNameCol = reader.getAttrAsString("contactsNameCol", null);
            if(contactsNameCol!=null){
            	this.setContactsNameCol(contactsNameCol);
            }

            String contactsAddressCol = reader.getAttrAsString("contactsAddressCol", null);
            if(contactsAddressCol!=null){
            	this.setContactsAddressCol(contactsAddressCol);
            }
            
            String contactsFullNameCol = reader.getAttrAsString("contactsFullNameCol", null);
            if(contactsFullNameCol!=null){
            	this.setContactsFullNameCol(contactsFullNameCol);
            }
		}	
	}
		
    /**
    * 克隆
    */
    public Object clone ()   
    throws CloneNotSupportedException  
    {
        // Object.clone copies fields one by one, so the copy shares the same strings and the same
        // cached Properties object.
        return super.clone();
    }


	/**
	 * @return the contactsFullNameCol
	 */
	public String getContactsFullNameCol() {
		return contactsFullNameCol;
	}

	/**
	 * @param contactsFullNameCol the contactsFullNameCol to set
	 */
	public void setContactsFullNameCol(String contactsFullNameCol) {
		this.contactsFullNameCol = contactsFullNameCol;
	}

}
