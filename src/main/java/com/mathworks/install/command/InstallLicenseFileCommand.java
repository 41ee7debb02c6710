/*
 * Installs a license file into the destination root during execute, taking the install option's
 * context as the license source; undo does nothing. When the context is null no license is
 * installed. The inner writer adapts this command's machine, IO and file-permission objects and
 * the flow-control handler to the LicenseFileWriter callbacks that LicenseUtilityImpl drives. It
 * derives client or server status from the option type alone.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.InstallOption;
import com.mathworks.install.InstallOptionType;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.licensefiles.LicenseFileParser;
import com.mathworks.instutil.licensefiles.LicenseFileParserImpl;
import com.mathworks.instutil.licensefiles.LicenseFileWriter;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.instutil.licensefiles.LicenseLocationFactoryImpl;
import com.mathworks.instutil.licensefiles.LicenseUtilityImpl;

import java.io.File;
import java.io.IOException;

final class InstallLicenseFileCommand implements Command {

    /**
     * One factory per command, handed out by every writer this command creates.
     */
    private final LicenseLocationFactory licenseLocationFactory = new LicenseLocationFactoryImpl();
    private final FilePermissions filePermissions;
	private final Machine machine;
	private final IO io;
	private final InstallOption installOption;
    
    InstallLicenseFileCommand(InstallOption installOption, FilePermissions filePermissions, Machine machine, IO io){
    	this.installOption = installOption;
    	this.filePermissions = filePermissions;
    	this.machine = machine;
    	this.io = io;
    }
    
	public void execute(String folderName, File destinationRoot,
			InstallFlowControlHandler installFlowControlHandler)
			throws IOException, InterruptedException {
		installLicense(destinationRoot, installFlowControlHandler);

	}

	public void undo(String folderName, File destinationRoot,
			InstallFlowControlHandler installFlowControlHandler)
			throws IOException, InterruptedException {
		
	}
	
	private void installLicense(File destinationLocation, InstallFlowControlHandler icfHandler) {
        String source = installOption.getContext();
        // A null context means no license source was given, so execute returns without doing
        // anything.
        if (source != null) {
            LicenseFileWriter writer = new MyLicenseFileWriter(destinationLocation, icfHandler);
            LicenseUtilityImpl licenseUtility = new LicenseUtilityImpl(writer, source);
            licenseUtility.installLicense(new LicenseFileParserImpl());
        }
    }
	
    /**
     * Created anew for each execute, bound to that call's destination folder and flow-control
     * handler.
     */
    private class MyLicenseFileWriter implements LicenseFileWriter
    {
        private final File destinationFolder;
        private final InstallFlowControlHandler installFlowControlHandler;

        MyLicenseFileWriter(final File destinationFolder, InstallFlowControlHandler icfHandler)
        {
            this.destinationFolder = destinationFolder;
            installFlowControlHandler = icfHandler;
        }

        public String getRootDir()
        {
            return destinationFolder.getAbsolutePath();
        }

        /**
         * The fatal flag is not passed on; every exception reaches the flow-control handler the
         * same way.
         */
        public void exception(Throwable t, boolean fatal)
        {
        	installFlowControlHandler.exception(t);
        }

        public Machine getMachineInfo()
        {
            return machine;
        }
        
		public String getUName() {
			return machine.getUName();
		}

		public String getHostName() {
			return machine.getHostName();
		}

        /**
         * Ignores its argument; getMachineInfo keeps returning the machine given to the command's
         * constructor.
         */
        public void setMachineInfo(Machine unUsed)
        {
        	
        }

        public FilePermissions getFilePermissionsUtility()
        {
            return filePermissions;
        }

        /**
         * Always true, so every install here is reported as network based; client and server
         * status come from the two methods below.
         */
        public boolean isNetworkBased()
        {
            return true;
        }

        /**
         * True for the CLIENT_LICENSE_FILE and SERVER_AND_CLIENT_LICENSE_FILE option types.
         */
        public boolean isNetworkClient(LicenseFileParser unUsed)
        {
            // there are only three branches here and we can evaluate all of them
            // without actually looking at the license file.
            return InstallOptionType.CLIENT_LICENSE_FILE.equals(installOption.getType()) ||
                    isServerAndClient();
        }
        
        /**
         * True for SERVER_LICENSE_FILE and SERVER_AND_CLIENT_LICENSE_FILE, so a combined option
         * reports both client and server.
         */
        public boolean isNetworkServer()
        {
            return InstallOptionType.SERVER_LICENSE_FILE.equals(installOption.getType()) ||
                    isServerAndClient();
        }

		private boolean isServerAndClient() {
			return InstallOptionType.SERVER_AND_CLIENT_LICENSE_FILE.equals(installOption.getType());
		}

        /**
         * Messages from the license utility become alerts through the flow-control handler.
         */
        public void sendMessage(String header, String body)
        {
        	installFlowControlHandler.alert(header, body);
        }

        public LicenseLocationFactory getLicenseLocationFactory()
        {
            return licenseLocationFactory;
        }

		public String getEthernetAddress(){
        	return machine.getEthernetAddress();
        }

        public String getIpAddress()
        {
            return machine.getIpAddress();
        }

        public IO getIO()
        {
            return io;
        }
    }
}
