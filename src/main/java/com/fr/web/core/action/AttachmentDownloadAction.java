/*
 * Serves attachments for the "ah_download" command without needing a session. The "id" parameter
 * is split on dots. A single id streams that one attachment, with the content type picked from its
 * file extension. Several ids are packed into one "total.zip" whose entry names are encoded in
 * GBK. A name already used by an earlier attachment in the same request gets a numbered suffix.
 */
package com.fr.web.core.action;

import com.fr.base.Utils;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.ComparatorUtils;
import com.fr.web.Browser;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class AttachmentDownloadAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String idTmp = WebUtils.getHTTPRequestParameter(request, "id");
		// An id with no dot gives one element; an id made only of dots splits to an empty array,
		// and then neither branch writes anything.
		String[] array = idTmp.split("\\.");
		if (array.length==1) {
			Attachment attach = AttachmentSource.getAttachment(idTmp);
			// An unknown single id leaves the response body empty.
			if(attach!=null){
				byte[] content = attach.getBytes();
				response.setHeader("Pragma", "No-cache");
				response.setHeader("Cache-Control", "max-age=180");
				String name = attach.getFilename().trim();
				// The header uses the trimmed name in its original case, encoded for the
				// requesting browser.
				response.setHeader("Content-disposition",
						new StringBuffer().append("attachment; filename=")
						.append(Browser.resolve(request).getEncodedFileName4Download(name)).toString());
				// The lower-cased copy is used only to match extensions, so "REPORT.PDF" is still
				// served as PDF.
				name = name.toLowerCase();
				if (name.endsWith(".pdf")) {
					response.setContentType("application/pdf");
					response.setHeader("extension", "pdf");
				} else if (name.endsWith(".xls")) {
					response.setContentType("application/x-excel");
					response.setHeader("extension", "xls");
				} else if (name.endsWith(".doc")) {
					response.setContentType("application/msword");
					response.setHeader("extension", "doc");
				} else if (name.endsWith(".svg")) {
					response.setContentType("image/svg+xml");
					response.setHeader("extension", "svg");
				} else if (name.endsWith(".csv")) {
					response.setContentType("application/octet-stream");
					response.setHeader("extension", "csv");
				} else if (name.endsWith(".txt")) {
					response.setContentType("application/octet-stream");
					response.setHeader("extension", "txt");
				} else{
					// Any other extension, or no extension, falls back to a generic download type
					// with no "extension" header.
					response.setContentType("application/x-msdownload");
				}
				OutputStream output = response.getOutputStream();
				output.write(content);
				output.flush();
				output.close();
			}
		}else if(array.length > 1){
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "max-age=180");
			response.setHeader("Content-disposition", "attachment; filename=total.zip");
			response.setContentType("application/x-msdownload");
			ServletOutputStream output = response.getOutputStream();
			ZipOutputStream zos = new ZipOutputStream(output);
			zos.setEncoding("GBK");
			for(int i = 0; i < array.length; i++) {
				// Ids that resolve to no attachment are skipped, and they are also skipped again
				// in the duplicate scan below.
				Attachment attach = AttachmentSource.getAttachment(array[i]);
				if(attach == null){
					continue;
				}
				String fileName = attach.getFilename();
				// give file names already used by earlier attachments a numbered suffix
				int count = 0;
				boolean isNum = false;
				String fileName2 = "";
				for(int j = 0; j < i; j++){
					Attachment other = AttachmentSource.getAttachment(array[j]);
					if(other == null){
						continue;
					}
					String otherName = other.getFilename();
					if(ComparatorUtils.equals(fileName, otherName)){
						count ++;
						fileName2 = otherName;
						if(fileName2.indexOf('(') != -1 && fileName2.indexOf(')') != -1
							&& fileName2.lastIndexOf('(') < fileName2.lastIndexOf(')')
							&& Utils.isNumeric(fileName2.substring(fileName2.lastIndexOf('('), fileName2.lastIndexOf(')')))){
							isNum = true;
						} else {
							isNum = false;
						}
					}
				}
				if(count > 0){
					int num = 0;
					if(isNum){
						// When the last matching name ends in a bracketed number, that number is
						// raised by count and kept inside the brackets.
						num = Integer.parseInt(fileName2.substring(fileName2.lastIndexOf('(') + 1, fileName2.lastIndexOf(')')), 10);
						fileName = new StringBuffer().append(fileName2.substring(0, fileName2.lastIndexOf('(') + 1)).append(num + count)
										.append(fileName2.substring(fileName2.lastIndexOf(')'), fileName2.length())).toString();
					} else {
						// Without a dot the suffix goes at the end: "readme" with count 1 becomes
						// "readme(1)", while "a.txt" with count 2 becomes "a(2).txt".
						int dot = fileName2.lastIndexOf('.') == -1 ? fileName2.length() : fileName2.lastIndexOf('.');
						fileName = new StringBuffer().append(fileName2.substring(0, dot)).append("(").append(count)
										.append(")").append(fileName2.substring(dot, fileName2.length())).toString();
					}
				}
				// The new name is written onto the attachment object itself, and the zip entry
				// then reads it back from there.
				attach.setFilename(fileName);
				if(attach!=null){
					byte[] content = attach.getBytes();
					ZipEntry ze = new ZipEntry(attach.getFilename());
					zos.putNextEntry(ze);
					zos.write(content);
				}
			}
			// Closing the zip stream writes the archive's central directory and also closes the
			// servlet output stream.
			zos.flush();
			zos.close();
		}
	}

	public String getCMD(){
		return "ah_download";
	}

}
