package com.ralnono.init;

import com.ralnono.common.utils.FileUtils;

import java.io.File;

/**
 * A data package served by the init service.
 */
public class PackageDescriptor {
	
	private final EPackageType type;
	private final int version;
	private final String url;
	private final String md5;
	private final long size;
	private final String fileName;
	
	/**
	 * @param type Package type
	 * @param version Package version
	 * @param url Url of the zip (or its file path or asset name when installed at init)
	 * @param md5 Hex MD5 of the zip, null to skip the check
	 * @param size Size of the zip in bytes
	 * @param fileName Name of the zip once downloaded
	 */
	public PackageDescriptor(EPackageType type, int version, String url, String md5, long size, String fileName) {
		this.type = type;
		this.version = version;
		this.url = url;
		this.md5 = md5;
		this.size = size;
		this.fileName = fileName;
	}
	
	public EPackageType getType() {
		return type;
	}
	
	public int getVersion() {
		return version;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getMD5() {
		return md5;
	}
	
	public long getSize() {
		return size;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * A package is deployed when dataDirPath/dirName/version holds its version.
	 * @param dataDirPath Data directory
	 * @param type Package type
	 * @param version Package version
	 * @return True when that version of the package is deployed
	 */
	public static boolean isDeployed(String dataDirPath, EPackageType type, int version) {
		String versionStr = FileUtils.readText(new File(dataDirPath + "/" + type.getDirName() + "/" + "version"));
		try {
			return versionStr != null && Integer.parseInt(versionStr) == version;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
