/*
 * Base for CommandFactory implementations, holding the IO helper, the logger and the
 * application-specific command source. It builds the commands that do not differ between its
 * subclasses: classpath generation, shared documentation, marker-file deletion and a file copy.
 * The rest of the factory is left to subclasses.
 */
package com.mathworks.install.command;

import com.mathworks.install.ApplicationSpecificCommand;
import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.command.doc.BuildSharedDocCommand;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

abstract class AbstractCommandFactory implements CommandFactory
{
    private final ApplicationSpecificCommand applicationSpecificCommand;
    /**
     * Protected so that subclasses can build their own commands with the same IO and logger.
     */
    protected final IO io;
    protected final AppLogger appLogger;
    
    AbstractCommandFactory(final IO io, final AppLogger appLogger, final ApplicationSpecificCommand applicationSpecificCommand)
    {
        this.io = io;
        this.appLogger = appLogger;
        this.applicationSpecificCommand = applicationSpecificCommand;
    }
    
    @Override
    public final Command createGenerateClasspathCommand()
    {
        return new GenerateClasspathCommand(this.io);
    }
    
    @Override
    public Command createSharedDocCommand()
    {
        return new BuildSharedDocCommand(this.io);
    }
    
    @Override
    public final Command createDeleteMarkerFileCommand()
    {
        return new DeleteMarkerFileCommand(this.io, this.appLogger);
    }
    
    @Override
    public final Command createCopyFileToDirectoryCommand(final File fileToCopy, final String toDir, final String newFileName)
    {
        // The copy goes to toDir/newFileName and replaces any existing file there. Undo does
        // nothing, so a rolled-back install keeps the copy.
        return new Command()
        {
            @Override
            public void execute(final String arch, final File destination, final InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException
            {
                FileUtils.copyFile(fileToCopy, new File(toDir, newFileName));
            }
            
            @Override
            public void undo(final String arch, final File destination, final InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException
            {
            }
        };
    }
    
    @Override
    public Command[] getAdditionalApplicationSpecificCommands(final Properties properties)
    {
        // Extra commands come entirely from the injected ApplicationSpecificCommand for the given
        // properties.
        return this.applicationSpecificCommand.getApplicationSpecificCommands(properties);
    }
}
